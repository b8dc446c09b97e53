package com.zalretor.audiorecord;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The one voice recorder of the app: records the microphone to an AMR file and tells its listener
 * (one at a time) the level in dB and the time recorded every 100 ms, then the length when it is
 * stopped, or the failure.
 */
public class MediaControl {
    public interface RecorderListener {
        void onGenerateDb(int db, int duration);

        void onGenerateCompleted(int duration);

        void onGenerateFailed(int error);
    }

    public static final int ERROR_START = 1;
    public static final int ERROR_STOP = 2;

    private static MediaControl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecorderListener listener;
    private MediaRecorder recorder;
    private long startTime;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (listener != null) {
                listener.onGenerateDb(db, (int) (SystemClock.elapsedRealtime() - startTime));
            }
            handler.postDelayed(this, 100);
        }
    };

    public static synchronized MediaControl getInstance() {
        if (instance == null) {
            instance = new MediaControl();
        }
        return instance;
    }

    public void setCallBListen(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Stops a recording left running, so the next start begins clean.
     */
    public void prepare() {
        if (recorder != null) {
            release();
        }
    }

    public void startRecord(String path) {
        prepare();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onGenerateFailed(ERROR_START);
            }
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(progress, 100);
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        int duration = (int) (SystemClock.elapsedRealtime() - startTime);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        release();
        if (listener != null) {
            if (stopped) {
                listener.onGenerateCompleted(duration);
            } else {
                listener.onGenerateFailed(ERROR_STOP);
            }
        }
    }

    private void release() {
        handler.removeCallbacks(progress);
        recorder.release();
        recorder = null;
    }
}
