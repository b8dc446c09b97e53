/*
 * Base activity for screens that push a live camera stream. onCreate keeps the screen on, and
 * startPushStream asks the PushStreamManager singleton to build a MediaStreamingManager for a
 * preview surface and publish key, then registers this activity as that manager's session, status,
 * state and audio-source listener. The activity lifecycle drives the same singleton: streaming
 * resumes in onResume, pauses in onPause and is released in onDestroy when stopOnDestroy is set.
 * SDK callbacks are forwarded to onStreamStatus and onStreamingStateChanged, and the StreamControl
 * actions hand camera and beauty changes to the singleton.
 */
package com.zalretor.live.business.pushstream.activity;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.business.pushstream.PushStreamManager;
import com.zalretor.live.business.pushstream.StreamControl;
import com.zalretor.record.util.FastClickChecker;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class LiveStreamPushBaseActivity<T extends BasePresenter> extends LiveBaseActivity<T> implements
        AudioSourceCallback, StreamStatusCallback, StreamingSessionListener, StreamingStateChangedListener, StreamControl {

    /**
     * True by default, so the shared streaming manager, which holds this activity as its listener,
     * is released with it unless a subclass clears it.
     */
    protected boolean stopOnDestroy = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set once here so the display stays awake for the whole life of the window, including
        // while a push is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 开启推流
     *
     * @param preview     预览控件
     * @param publishKey  推流地址
     * @param gopLevel    GOP 等级：关键帧间隔（秒）
     */
    public void startPushStream(GLSurfaceView preview, String publishKey, int gopLevel) {
        try {
            // If initStreaming throws URISyntaxException, no listeners are registered and the
            // activity finishes, so no stream starts and no SDK callback arrives.
            MediaStreamingManager streamingManager = PushStreamManager.getInstance().initStreaming(AppContextHolder.getAppContext(),
                    preview, publishKey, gopLevel);
            // All four listeners are this activity, so the manager keeps a reference to it until
            // the singleton is released.
            streamingManager.setStreamingSessionListener(this);
            streamingManager.setStreamStatusCallback(this);
            streamingManager.setStreamingStateListener(this);
            streamingManager.setAudioSourceCallback(this);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 重新开启推流
     */
    public void restartStreaming() {
        PushStreamManager.getInstance().startStreaming();
    }


    @Override
    public boolean onRestartStreamingHandled(int code) {
        // Each SDK restart request triggers startStreaming on the singleton, and returning true
        // reports it as handled.
        restartStreaming();
        return true;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return -1;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        // Status updates reach subclasses only through onStreamStatus, which is empty here.
        onStreamStatus(streamStatus);
    }

    public void onStreamStatus(StreamingProfile.StreamStatus streamStatus) {

    }

    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        // Returning false reports audio recording failures as not handled here.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer srcBuffer, int size, long tsInNanoTime, boolean isEof) {

    }


    @Override
    public void changeBeauty() {
        // FastClickChecker drops rapid repeat taps, so a burst of taps opens a single beauty
        // dialog.
        if (!FastClickChecker.isFastClick()) {
            PushStreamManager.getInstance().showBeautyDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void changeCamera() {
        if (!FastClickChecker.isFastClick()) {
            // Also guarded, so a burst of taps schedules one switch.
            PushStreamManager.getInstance().scheduleCameraSwitch();
        }
    }

    @Override
    public void changeCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        // Unlike the no-argument overload, this one has no fast-click guard and switches straight
        // to the given facing.
        PushStreamManager.getInstance().changeCamera(id);
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        onStreamingStateChanged(streamingState, extra);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushStreamManager.getInstance().resumeStreaming();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on every onPause stops the push whenever the activity leaves the foreground, and
        // onResume resumes it.
        PushStreamManager.getInstance().pauseStreaming();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released unless a subclass opted out. Otherwise nothing here releases the manager.
        if (stopOnDestroy) {
            PushStreamManager.getInstance().release();
        }
    }
}
