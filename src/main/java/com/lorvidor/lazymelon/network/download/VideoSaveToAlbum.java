/*
 * Downloads a remote video into the device's camera folder and asks the media scanner to index it
 * so it appears in the gallery. startToDownVideo checks that storage is mounted, builds the local
 * path and requests write permission. The permission callback shows the progress dialog and runs
 * downRunnable on UiThreadPool. The worker streams the HTTP body to the file and signals the UI
 * through the weak handler: message 1 for progress, 0 for success, 2 for final failure.
 * handleWeakMessage turns these into dialog updates, toasts and share log events, reading fields
 * that the worker writes.
 */
package com.lorvidor.lazymelon.network.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.param.log.ShareFail;
import com.lorvidor.lazymelon.param.log.ShareSuccess;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.Md5Utils;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.utilView.UploadProgressDialog;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each instance handles one save flow; the fields carry state from the permission request through
 * the worker to the handler.
 */
public class VideoSaveToAlbum implements WeakHandler.WeakMessageListener {

    String TAG = "VideoSaveToAlbum";
    public String remoteVideoUrl;// 视频原始地址
    Activity activity;

    private long saveStartTime;

    private String localVideoUrl;// 视频保存的本地地址

    private HttpURLConnection httpUrlConn;
    private OutputStream output;

    private int progress = 0;
    private int pos = 0;
    private int count = 0;

    private UploadProgressDialog loadProgressPopup;

    public Context mContext;

    private PermissionUtil permissionUtil;

    private VideoData mVideoData;

    private Pip pip;

    /**
     * The context must be an Activity, or the cast throws. If it is already finishing, the
     * constructor returns early and loadProgressPopup stays null, so dialogShow never starts a
     * download.
     */
    public VideoSaveToAlbum(Context context) {
        activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        loadProgressPopup = new UploadProgressDialog(context);
        loadProgressPopup.setOutsideClickable(false);
        loadProgressPopup.setKeyDismissEnabled(false);
        loadProgressPopup.setDescription("正在下载中");
        permissionUtil = new PermissionUtil();
        pip = MainApplication.getInstance().getPipClient();
        pip.prepare();
    }

    public void startToDownVideo(VideoData videoData, String remoteVideoUrl, Context activity) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            saveStartTime = System.currentTimeMillis();
            mContext = activity;
            this.remoteVideoUrl = remoteVideoUrl;
            this.mVideoData = videoData;
            // The same URL always maps to the same name, "<storage>/DCIM/Camera/uh_<md5 of
            // url>.mp4", so saving a video again overwrites the earlier copy.
            localVideoUrl = Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera/uh_" + Md5Utils.md5(this.remoteVideoUrl) + ".mp4";
            requestPermission();
        } else {
            Toaster.show(activity, "存储卡错误，无法保存视频");
        }
    }

    /**
     * 申请写存储权限，获得后开始下载
     */
    private void requestPermission() {
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The first callback shows the dialog and starts the download; the second only dismisses
        // the dialog.
        new PermissionUtil().requestPermissions(mContext, () -> {
            dialogShow();
        }, () -> {
            dialogDismiss();
        }, PermissionUtil.PERMISSION_POP_ENUM.video_down_flow.toString(),
                mContext.getString(R.string.permission_save_to_album_title),
                mContext.getString(R.string.permission_save_to_album_msg),
                mContext.getString(R.string.permission_write_down_fail_describe),
                false, permission);
    }

    /**
     * Runs of downRunnable share this counter. With the limit of 4, a download gets at most five
     * attempts: the first plus retries at tryCount 0 to 3.
     */
    private int tryCount = 0;
    private Runnable downRunnable = new Runnable() {
        public void run() {
            long startTime = System.currentTimeMillis();
            InputStream input = null;
            int lengthOfFile = 0;
            try {
                URL url = new URL(remoteVideoUrl);
                httpUrlConn = (HttpURLConnection) url.openConnection();

                // 设置连接超时时间
                httpUrlConn.setConnectTimeout(Speedy.getNetworkTimeout(10, 10));
                // 设置读取流的等待时间
                httpUrlConn.setReadTimeout(Speedy.getNetworkTimeout(10, 10));
                httpUrlConn.connect();

                // This is -1 when the server sends no length; the check below then keeps progress
                // messages from being sent.
                lengthOfFile = httpUrlConn.getContentLength();
                Log.e(TAG, "connection.getResponseCode() " + httpUrlConn.getResponseCode());
                input = new BufferedInputStream(httpUrlConn.getInputStream(), 8192);

                File file = new File(localVideoUrl);
                if (file.exists()) {
                    file.delete();
                }
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                output = new FileOutputStream(localVideoUrl);

                byte data[] = new byte[1024];
                count = 0;
                int len = 0;
                // The 1024-byte buffer reads from the 8192-byte buffered stream; count keeps the
                // running total for this attempt.
                while ((len = input.read(data)) != -1) {
                    count += len;
                    // pos holds the byte count reached by a failed attempt. A retry restarts count
                    // at 0, so the bar does not move back until the new attempt passes that point.
                    // Example: a failure at 500,000 bytes holds back messages until count exceeds
                    // 500,000; 2,500,000 of 10,000,000 bytes then gives progress 25.
                    if (pos < count && lengthOfFile > 0) {
                        progress = (int) (((float) count / lengthOfFile) * 100);
                        handler.sendEmptyMessage(1);
                    }
                    output.write(data, 0, len);
                }
                // The scan broadcast goes out before message 0, so the file is registered before
                // the success toast.
                saveToAlbum();
                handler.sendEmptyMessage(0);
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // While tryCount is below 4, it waits one second, runs downRunnable again and returns
                // without reporting failure. After that, it sends message 2 and logs ShareFail
                // when video data is present.
                pos = count;
                if (tryCount < 4) {
                    try {
                        // The sleep blocks the pool thread before the next attempt is queued. The
                        // return still passes through finally, so this attempt's streams and
                        // connection are released.
                        Thread.sleep(1000);
                        tryCount++;
                        UiThreadPool.getInstance().execute(downRunnable);
                    } catch (Exception ee) {
                    }
                    return;
                } else {
                    handler.sendEmptyMessage(2);
                    if (mVideoData != null) {
                        EventLogger.getInstance().logEvent(new ShareFail(
                                mVideoData, EMConstant.ShareMethod.Gallery,
                                "error|" + e.getMessage(), null, startTime));
                    }
                }
            } finally {
                // These steps run on success, on a retry return and on final failure.
                IoUtils.close(input);
                IoUtils.close(output);
                try {
                    if (httpUrlConn != null) {
                        httpUrlConn.disconnect();
                    }
                } catch (Exception e) {
                    // An exception while disconnecting is also reported to the user as a failure.
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };

    private Thread downThread;
    private void dialogDismiss() {
        if (loadProgressPopup != null && activity != null && !activity.isFinishing()) {
            loadProgressPopup.dismissWithAnimation();
        }
    }

    /**
     * The dialog is anchored to the activity's content view, and the download starts only if the
     * dialog can be shown.
     */
    private void dialogShow() {
        if (loadProgressPopup != null && activity != null && !activity.isFinishing()) {
            loadProgressPopup.show(activity.getWindow().getDecorView().findViewById(android.R.id.content));
            UiThreadPool.getInstance().execute(downRunnable);
        }
    }

    /**
     * The handler delivers the worker's messages to handleWeakMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    private void saveToAlbum() {
        File file = new File(localVideoUrl);

        // The media scanner indexes the file, so the gallery lists it without a rescan.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        mContext.sendBroadcast(intent);

    }

    @Override
    public void handleWeakMessage(Message msg) {
        // Message codes: 0 means the file was written, 1 means progress changed, 2 means attempts
        // ran out or disconnect failed.
        switch (msg.what) {
            case 0:
                loadProgressPopup.dismissWithAnimation();
                Toaster.show(mContext, "视频保存成功");
                // After success, the video screen counts the share. Other hosts get only
                // the toast and the log event.
                if (mContext instanceof MyVideoActivity) {
                    ((MyVideoActivity) mContext).updateShareCount();
                }

                // The duration runs from saveStartTime, set in startToDownVideo, so it includes
                // the time the permission prompt was open.
                EventLogger.getInstance().logEvent(new ShareSuccess(
                        mVideoData, EMConstant.ShareMethod.Gallery, "",
                        System.currentTimeMillis() - saveStartTime));
                break;
            case 1:
                loadProgressPopup.setProgress(progress);
                break;
            case 2:
                loadProgressPopup.dismissWithAnimation();
                Toaster.show(mContext, "视频保存失败，请重试");
                break;
        }
    }
}
