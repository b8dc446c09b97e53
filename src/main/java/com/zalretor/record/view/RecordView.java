package com.zalretor.record.view;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zalretor.audiorecord.MediaControl;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.record.a.RecordManager;

import java.io.File;

/**
 * A hold-to-talk button: pressed, it records a voice (through RecordManager) and tells its action
 * listener the level and time; dragged up past its own height, letting go cancels; let go, the
 * recording ends and, unless cancelled or shorter than a second, the finish listener gets its
 * length in seconds and its file; else the action listener's cancel is told whether it was too short. A recording stops by itself after 60 seconds.
 */
public abstract class RecordView extends FrameLayout implements MediaControl.RecorderListener {
    public interface RecordFinishListener {
        void onFinished(float seconds, String path);
    }

    private static final int MAX_SECONDS = 60;
    private static final int MIN_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordFinishListener finishListener;
    private RecordActionListener actionListener;
    private String storeDir;
    private String storeName;
    private boolean touchEnable = true;
    private boolean recording;
    private boolean wantCancel;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recordings go under the application's cache; appId names the caller.
     */
    public void setParams(Application application, String appId) {
        storeDir = new File(application.getCacheDir(), "record").getAbsolutePath();
    }

    public void setStorePath(String name) {
        storeName = name;
    }

    public void setAudioFinishRecorderListener(RecordFinishListener listener) {
        finishListener = listener;
    }

    public void setListener(RecordActionListener listener) {
        actionListener = listener;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !touchEnable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean cancel = event.getY() < -getHeight();
                if (recording && cancel != wantCancel) {
                    wantCancel = cancel;
                    if (actionListener != null) {
                        if (cancel) {
                            actionListener.pullToCancel();
                        } else {
                            actionListener.pullToRestore();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecord();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        String dir = storeDir != null ? storeDir : new File(getContext().getCacheDir(), "record").getAbsolutePath();
        RecordManager manager = RecordManager.getInstance();
        manager.prepare(this, storeName == null ? dir : new File(dir, storeName).getAbsolutePath());
        wantCancel = false;
        recording = true;
        if (actionListener != null) {
            actionListener.startRecording();
        }
        try {
            manager.start();
        } catch (Exception e) {
            onGenerateFailed(MediaControl.ERROR_START);
        }
    }

    private void stopRecord() {
        if (!recording) {
            return;
        }
        if (actionListener != null) {
            actionListener.stopRecording();
        }
        RecordManager.getInstance().stop();
    }

    @Override
    public void onGenerateDb(int db, int duration) {
        if (actionListener != null) {
            actionListener.onRecording(db, duration / 1000.0, MAX_SECONDS - duration / 1000);
        }
        if (duration >= MAX_SECONDS * 1000) {
            handler.post(this::stopRecord);
        }
    }

    @Override
    public void onGenerateCompleted(int duration) {
        recording = false;
        String path = RecordManager.getInstance().getFilePath();
        if (wantCancel || duration < MIN_MILLIS) {
            if (actionListener != null) {
                actionListener.cancel(!wantCancel);
            }
            return;
        }
        if (finishListener != null) {
            finishListener.onFinished(duration / 1000f, path);
        }
    }

    @Override
    public void onGenerateFailed(int error) {
        recording = false;
        if (actionListener != null) {
            actionListener.cancel(false);
        }
    }

    /**
     * Ends a recording still running, without reporting it, and lets go of the recorder.
     */
    public void release() {
        wantCancel = true;
        stopRecord();
        RecordManager.getInstance().reset();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back to the idle bar, ready for the next recording: a recording still running ends without
     * being reported.
     */
    public void setStateNormal() {
        if (recording) {
            wantCancel = true;
            stopRecord();
        }
        setEnabled(true);
    }
}
