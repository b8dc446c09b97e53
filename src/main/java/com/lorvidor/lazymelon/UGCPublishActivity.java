/*
 * Previews a recorded video in a looping player and uploads it under a category when send is
 * tapped. onCreate reads the path and category from the intent and starts the player. It then
 * reads size, dimensions, duration, bitrate, rotation and a frame from the file, and these fields
 * feed the checks and the request in startUpload. The upload runs on a background thread that
 * first writes the frame as a PNG cover. The uploader's progress callback writes shared fields,
 * which a 100 ms timer task copies into a popup on the UI thread. On success a DismissEvent is
 * posted 800 ms later, which this activity receives and finishes on.
 */
package com.lorvidor.lazymelon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.eventbus.DismissEvent;
import com.lorvidor.lazymelon.network.upload.UploadVideoReq;
import com.lorvidor.lazymelon.param.log.UgcClick;
import com.lorvidor.lazymelon.param.log.UgcFail;
import com.lorvidor.lazymelon.param.log.UgcSend;
import com.lorvidor.lazymelon.param.log.UgcSuccess;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.SessionManager;
import com.lorvidor.lazymelon.utilView.UploadProgressDialog;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

public class UGCPublishActivity extends BaseActivity {

    IjkVideoView videoView;
    ImageView backButton;
    ImageView pauseButton;
    TextView sendButton;

    /**
     * Set from intent extras in initData; an empty path calls finish and skips metadata
     * extraction.
     */
    String videoPath;
    int categoryId;
    String category;
    /**
     * Kept so that a second tap on send while the previous thread is still alive starts no second
     * upload, though the popup is still shown again.
     */
    Thread uploadThread;
    /**
     * Assigned on the upload thread once the uploader returns; the popup's dismiss listener
     * cancels it, and skips it while it is still null.
     */
    Call<ResponseBody> uploadCall;
    UploadProgressDialog progressPopup;
    /**
     * Replaced on each showProgressPopup; cancelled when the upload is seen as done, on failure,
     * and in onDestroy.
     */
    TimerTask progressTask;

    /**
     * Filled by extractVideoMetadata and left at 0 when the retriever has no value for a key; a
     * duration of 0 makes startUpload refuse the upload.
     */
    int videoWidth;
    int videoHeight;
    int bitrate;
    int rotation;
    int durationSeconds;
    /**
     * File length divided by 1000, so 2,500,000 bytes gives 2500; compared against
     * ClientConfig.getVideoSize in startUpload.
     */
    long fileSizeKb;

    /**
     * Frame taken from the video in extractVideoMetadata, written to coverPath before upload and
     * recycled in onDestroy.
     */
    private Bitmap coverBitmap;
    /**
     * Set in saveCoverImage before the file is opened, so it is non-empty even when opening fails;
     * the coverError flag covers that case.
     */
    private String coverPath;

    /**
     * Shared by the video view and all three buttons: ACTION_DOWN dims a button to 0.6 alpha, and
     * UP or CANCEL runs its action and restores full alpha. CANCEL is handled like UP, so the
     * action also runs when the gesture is cancelled. Returning true for every event keeps the
     * rest of the gesture coming here.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Taps on the video toggle between play and pause; the video view is never
                    // dimmed.
                    if (v.getId() == R.id.ugc_publish_video_view) {
                        togglePlayback();
                    } else {
                        if (v.getId() == R.id.ugc_publish_back) {
                            EventLogger.getInstance().logEvent(new UgcClick(EMConstant.UgcClickSource.Back));
                            closeActivity();
                        } else if (v.getId() == R.id.ugc_publish_pause) {
                            onPlayClicked();
                        } else if (v.getId() == R.id.ugc_publish_send) {
                            EventLogger.getInstance().logEvent(new UgcSend(categoryId));
                            startUpload();
                        }
                        v.setAlpha(1.f);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Returning early leaves the video view's alpha untouched.
                    if (v.getId() == R.id.ugc_publish_video_view) {
                        return true;
                    }
                    v.setAlpha(0.6f);
                    break;
            }
            return true;
        }
    };

    /**
     * Written by the uploader's progress callback and read by the timer task on the UI thread.
     */
    boolean uploadDone = false;
    /**
     * Percent shown in the popup; reset to 0 when the popup opens or the upload fails, and forced
     * to 100 once uploadDone is seen.
     */
    int uploadProgress = 0;
    /**
     * One timer for the activity's lifetime; after it is cancelled in onDestroy it cannot schedule
     * tasks again.
     */
    Timer progressTimer = new Timer();
    /**
     * Posts the delayed DismissEvent on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ugc_publish);
        initViews();
        initData();
        // startUpload's checks need this metadata. With an empty path, initData has already called
        // finish and this step is skipped.
        if (!TextUtils.isEmpty(videoPath)) {
            extractVideoMetadata(new File(videoPath));
        }
        // Registers for the DismissEvent that onUploadSuccess posts to close this screen;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        videoView = (IjkVideoView) findViewById(R.id.ugc_publish_video_view);
        videoView.setOnTouchListener(touchListener);
        backButton = (ImageView) findViewById(R.id.ugc_publish_back);
        backButton.setOnTouchListener(touchListener);
        AndroidUtil.setTouchDelegate(backButton, 100);
        pauseButton = (ImageView) findViewById(R.id.ugc_publish_pause);
        pauseButton.setOnTouchListener(touchListener);
        sendButton = (TextView) findViewById(R.id.ugc_publish_send);
        sendButton.setOnTouchListener(touchListener);

        // Outside taps and keys cannot close the popup, so only the success or failure paths
        // dismiss it, and dismissing it cancels the upload call if one is set.
        progressPopup = new UploadProgressDialog(this);
        progressPopup.setOutsideClickable(false);
        progressPopup.setKeyDismissEnabled(false);
        progressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (uploadCall != null) {
                    uploadCall.cancel();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("ugc_video_path");
        // A missing category id defaults to 0 and goes as-is into the request and the log events.
        categoryId = intent.getIntExtra("category_id", 0);
        category = getIntent().getStringExtra("category");
        if (!TextUtils.isEmpty(category)) {
            ((TextView)findViewById(R.id.ugc_publish_category_title)).setText("发布到【"+category+"】");
        }
        // finish() does not end this method, so initPlayer still runs with the empty path.
        if (TextUtils.isEmpty(videoPath)) {
            Toaster.show(this, "视频地址错误");
            finish();
        }
        initPlayer();
    }

    private void initPlayer() {
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Toaster.show(UGCPublishActivity.this, "播放失败 " + what + " extra " + extra);
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Seeking back to 0 and starting again makes the preview loop.
                iMediaPlayer.seekTo(0);
                iMediaPlayer.start();
            }
        });

        videoView.setVideo(videoPath, System.currentTimeMillis());
    }

    private void closeActivity() {
        finish();
    }

    private void startUpload() {
        // Duration in whole seconds must lie within 2..300. A 1.9 s clip truncates to 1 and is
        // rejected, while a 300.9 s clip truncates to 300 and passes; an unknown duration of 0 is
        // rejected too.
        if (durationSeconds < 2 || durationSeconds > 300) {
            Toaster.show(this, ClientConfig.getVideoTooLong(this));
            return;
        }

        // Size in 1000-byte units is compared to the configured limit. No popup or thread is
        // started when either check fails.
        if (fileSizeKb > ClientConfig.getVideoSize(this)) {
            Toaster.show(this, ClientConfig.getVideoTooLarge(this));
            return;
        }
        // Shown before the thread check, so the popup and its timer start even while an earlier
        // upload thread is still running.
        showProgressPopup();

        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final UploadVideoReq req;
                    boolean coverError = false;//封面图是否保存失败
                    //UGC横平竖直
                    if (rotation % 180 == 0) {
                        req = new UploadVideoReq(categoryId, durationSeconds,
                                videoWidth, videoHeight, fileSizeKb, bitrate, null);
                    } else { //UGC横拍竖拿
                        req = new UploadVideoReq(categoryId, durationSeconds,
                                videoHeight, videoWidth, fileSizeKb, bitrate, null);
                    }

                    FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, String body) {
                            onUploadSuccess();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            onUploadFailed();
                        }

                        @Override
                        public void onProgress(long writeBytes, long contentLength, boolean done) {
                            // Integer percent of bytes written: 512 of 2048 bytes gives 25.
                            uploadProgress = (int) ((float)writeBytes/ contentLength * 100);
                            uploadDone = done;
                        }
                    };

                    try {
                        // Runs before the upload form is chosen, because coverPath is only set
                        // inside saveCoverImage.
                        saveCoverImage();
                    } catch (FileNotFoundException e) {
                        coverError = true;
                        Log.e("UGCPublishActivity", e.getLocalizedMessage());
                    }

                    // Without a usable cover, only the video is sent, with the request serialized
                    // by Gson. Otherwise the video and cover go as "video" and "icon" parts, with
                    // request values built from mUdid and the session token.
                    if (coverError || TextUtils.isEmpty(coverPath)) {
                        uploadCall = FileUploader.uploadFileOrIcon(new File(videoPath), "video", new Gson().toJson(req), true, callback);
                    } else {
                        uploadCall = FileUploader.uploadVideoWithCover(new File(videoPath), "video", req.getReqValue(mUdid, SessionManager.getInstance().getToken()), new File(coverPath), "icon", callback);
                    }

                }
            });
            uploadThread.start();
        }
    }

    private void onUploadFailed() {
        // Stops the timer task first, so no further ticks copy progress into the popup after the
        // reset; the dismiss below then cancels uploadCall.
        cancelProgressTask();
        uploadDone = false;
        uploadProgress = 0;
        EventLogger.getInstance().logEvent(new UgcFail(categoryId));
        Toaster.show(this, ClientConfig.getVideoPublishFail(this));
        progressPopup.dismissWithAnimation();
    }

    /**
     * No timer cancel here; the task stops itself once it sees uploadDone from the progress
     * callback. The DismissEvent follows 800 ms after the popup starts its dismiss animation.
     */
    private void onUploadSuccess() {
        EventLogger.getInstance().logEvent(new UgcSuccess(categoryId));
        Toaster.show(this, ClientConfig.getVideoPublishSucc(this));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DismissEvent());
            }
        }, 800);
        progressPopup.dismissWithAnimation();
    }

    private void showProgressPopup() {
        // Anchors the popup to the activity's content view.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);
        progressPopup.show(root);
        uploadProgress = 0;
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Timer threads must not touch views, so each tick hops to the UI thread; once
                // uploadDone is seen it shows 100 and cancels itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadDone) {
                            uploadProgress = 100;
                            cancelProgressTask();
                        }
                        progressPopup.setProgress(uploadProgress);
                    }
                });
            }
        };
        // First tick runs at once, then every 100 ms.
        progressTimer.schedule(progressTask, 0, 100);
    }

    private void cancelProgressTask() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * The pause overlay button only resumes; pausing is done by tapping the video.
     */
    private void onPlayClicked() {
        startPlayback();
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        pauseButton.setVisibility(View.GONE);
    }

    private void pausePlayback() {
        videoView.pause();
        pauseButton.setVisibility(View.VISIBLE);
        // Keeps the overlay button drawn above the video view.
        pauseButton.bringToFront();
    }

    /**
     * Pauses before calling releasePlayer().
     */
    private void releasePlayer() {
        videoView.pause();
        videoView.releasePlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // progressTimer.cancel also discards any task still scheduled on it.
        releasePlayer();
        EventBus.getDefault().unregister(this);
        cancelProgressTask();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Recycled only here, after any cover has been compressed to disk.
        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Playback resumes on every return to the foreground, which also hides the pause button.
        startPlayback();
        super.onResume();
    }

    private void extractVideoMetadata(File videoFile) {
        fileSizeKb = videoFile.length() / 1000;
        // Each key is parsed only when the retriever returns a non-empty string, so a missing key
        // leaves its field at 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());
        String metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (!TextUtils.isEmpty(metadata)) {
            videoWidth = Integer.parseInt(metadata);
        }

        metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(metadata)) {
            videoHeight = Integer.parseInt(metadata);
        }

        metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(metadata)) {
            // The retriever gives milliseconds, truncated here to seconds, so 4999 becomes 4.
            durationSeconds = (int)(Long.parseLong(metadata) / 1000);
        }

        metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (!TextUtils.isEmpty(metadata)) {
            bitrate = Integer.parseInt(metadata);
        }

        metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(metadata)) {
            rotation = Integer.parseInt(metadata);
        }

        // A representative frame picked by the retriever, used later as the upload cover.
        coverBitmap = retriever.getFrameAtTime();

        try {
            // A failure to release is only printed.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the DismissEvent posted by onUploadSuccess, so the screen closes about 800 ms after
     * a successful upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DismissEvent event) {
        finish();
    }

    private void saveCoverImage() throws FileNotFoundException {

        FileOutputStream out = null;
        try {
            // Fixed path on external storage; each upload deletes and rewrites the previous cover.
            String destPath = Environment.getExternalStorageDirectory() + "/LazyDownload/lazy_img/upload_cover.png";
            coverPath = destPath;
            File destFile = new File(destPath);
            // If the folders cannot be made, opening the stream below throws
            // FileNotFoundException, which the upload thread treats as a cover error.
            if (!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();
            destFile.delete();
            out = new FileOutputStream(destPath);
            // With no frame an empty file is left at coverPath, and the upload still takes the
            // with-cover branch.
            if (coverBitmap != null) {
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            }
        } finally {
            // Closes the stream whether or not compression succeeded.
            IoUtils.closeQuietly(out);
        }
    }
}
