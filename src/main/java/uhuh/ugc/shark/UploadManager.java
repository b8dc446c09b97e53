/*
 * Checks a finished video against duration and size limits, then uploads it together with its
 * cover and the joined subtitle texts as the title, and reports progress and outcome back to the
 * editor. The upload starts on a UiThreadPool task, while ProgressHandler polls the progress field
 * on the thread that built this manager and passes the value to the upload helper. Upload
 * callbacks write progress and finished directly and post success or failure onto the same
 * handler. setEditor must be called before upload.
 */
package uhuh.ugc.shark;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.network.upload.UploadVideoReq;
import com.lorvidor.lazymelon.param.DeviceData;
import com.lorvidor.lazymelon.param.UGCSuccessData;
import com.lorvidor.lazymelon.param.log.UgcFail;
import com.lorvidor.lazymelon.param.log.UgcSuccess;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.SessionManager;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;
import retrofit2.Call;

import uhuh.ugc.shark.exec.model.VideoInfo;

public class UploadManager {
    /** progress upload */
    int progress;
    Context context;
    /**
     * Set from the upload callback; once it is true, progress polling stops.
     */
    boolean finished = false;

    EditSession editor;
    ProgressHandler handler;
    /**
     * Set by the pool task, so it stays null until that task runs, and cancel does nothing before
     * then.
     */
    Call<ResponseBody> uploadCall;

    public UploadManager(Context context) {
        this.context = context;
        handler = new ProgressHandler(this);
    }

    public void setEditor(EditSession editor) {
        this.editor = editor;
    }

    public void upload(final String videoPath, final String coverPath, final VideoInfo videoInfo, final int type) {
        Log.i("ugc", videoPath);
        Log.i("ugc", coverPath);
        // duration is divided by 1000 and truncated, so 1999 gives 1 and is rejected; only values
        // from 2 to 60 pass.
        int duration = (int) (videoInfo.duration / 1000);
        if (duration < 2 || duration > 60) {
            Toaster.show(context, ClientConfig.getVideoTooLong(context));
            return;
        }

        File file = new File(videoPath);
        // The file size is counted in units of 1000 bytes before the limit check, and a missing
        // file has a length of 0.
        final long size = file.length() / 1000;
        if (size > ClientConfig.getVideoSize(context)) {
            Toaster.show(context, ClientConfig.getVideoTooLarge(context));
            return;
        }

        // The upload title is every subtitle text joined with commas.
        final String title = editor.getAssEditPanel().joinAssContents();
        final UploadVideoReq req = new UploadVideoReq(type, duration,
                videoInfo.width, videoInfo.height,
                size, videoInfo.bitrate, title);
        final String udid = DeviceData.getInstance(context).getUdid();
        final FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override public void onResponse(Call<ResponseBody> call, String response) {
                UGCSuccessData data = new Gson().fromJson(response, UGCSuccessData.class);
                onUploadSucceeded(data, type);
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                onUploadFailed(type);
            }

            @Override public void onProgress(long byteWrited, long totalsize,
                                             boolean finished) {
                // Upload progress fills only the range from 0 to 33; sending half the bytes gives
                // 16.
                progress = (int) ((float) byteWrited / totalsize * 33);
                UploadManager.this.finished = finished;
            }
        };

        UiThreadPool.getInstance().execute(new Runnable() {
            @Override public void run() {
                uploadCall = FileUploader.uploadVideoWithCover(
                        new File(videoPath), "video",
                        req.getReqValue(udid, SessionManager.getInstance().getToken()),
                        new File(coverPath), "icon", callback);
            }
        });

        //定时更新进度
        handler.sendEmptyMessageDelayed(handler.UPDATE_PROGRESS_TIME, 10);
    }

    public void cancel() {
        if (uploadCall != null) {
            uploadCall.cancel();
        }
    }

    public void onUploadFailed(final int type) {
        // On the handler's thread, resets the progress state and stops polling, then removes the
        // fragment tagged upload, logs the failure and shows a notice.
        handler.post(new Runnable() {
            @Override public void run() {
                finished = false;
                progress = 0;
                handler.removeMessages(handler.UPDATE_PROGRESS_TIME);
                editor.getUploadHelper().removeFragmentByTag("upload");
                editor.setUploadErrorCode(-1);
                EventLogger.getInstance().log(new UgcFail(type));
                Toaster.show(context.getApplicationContext(), ClientConfig.getVideoPublishFail(context));
            }
        });
    }

    private void onUploadSucceeded(final UGCSuccessData ugcSuccessData, final int type) {
        handler.post(new Runnable() {
            @Override public void run() {
                // Removes the fragment tagged upload, logs the success and hands the parsed
                // response to the editor.
                editor.getUploadHelper().removeFragmentByTag("upload");
                editor.setUploadErrorCode(-1);
                EventLogger.getInstance().log(new UgcSuccess(type));
                Toaster.show(context.getApplicationContext(), ClientConfig.getVideoPublishSucc(context));
                editor.onPublishSuccess(ugcSuccessData);
            }
        });
    }

    /**
     * 更新上传进度
     * @param value
     */
    private void updateProgress(int value) {
        editor.getUploadHelper().updateUploadProgress(value);
    }

    private static class ProgressHandler extends Handler {
        /**
         * The message code used for every progress poll.
         */
        private final int UPDATE_PROGRESS_TIME = 1003;
        private final WeakReference<UploadManager> managerRef;

        public ProgressHandler(UploadManager videoPublisher) {
            managerRef = new WeakReference<>(videoPublisher);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadManager videoPublisher = managerRef.get();
            if (videoPublisher == null) {
                return;
            }
            // Each poll reports progress + 66, so the reported value stays between 66 and 98, and
            // half the bytes gives 82. Polling repeats every 50 ms until finished is set or
            // progress reaches 33.
            if (!videoPublisher.finished && videoPublisher.progress < 33) {
                videoPublisher.updateProgress(videoPublisher.progress + 66);
                sendEmptyMessageDelayed(UPDATE_PROGRESS_TIME, 50);
            }
        }
    }
}
