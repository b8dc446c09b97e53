/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on a background thread. The constructor
 * sizes the read buffer with AudioRecord.getMinBufferSize. onStartRecording launches a thread that
 * creates the AudioRecord, reads one buffer per pass with a 40 ms pause, and then stops and
 * releases the recorder once onStopRecording clears the volatile isRecording flag. The same flag
 * is reset when the recorder cannot be initialised, so a later start can try again.
 */
package com.zalretor.android.lib.jarvis.agora;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class XLAudioRecord {

    private static final String TAG = XLAudioRecord.class.getSimpleName();
    private AudioRecord mAudioRecord = null;
    private volatile boolean isRecording = false;
    /**
     * The constructor overwrites this, so 1000 holds only until that call.
     */
    private int mMinbuffer = 1000;

    public static final int SAMPLE_RATE = 16000;// 设置采样率
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;// 设置录制的声音的通道
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;// 设置录制的音频数据的格式


    public XLAudioRecord() {
        mMinbuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        // On this error the value is only logged, and no other buffer size is tried.
        if (mMinbuffer == AudioRecord.ERROR_BAD_VALUE) {
            Log.e(TAG, "AudioRecord getMinBuffer error");
        }
    }

    private void initAudioRecord() {
        // i runs from 0 to 5 inclusive, so up to six attempts are made. Each instance that is not
        // STATE_INITIALIZED is released before the next try.
        for (int i = 0; i <= 5; i++) {
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, mMinbuffer);
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    return;
                }
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when no attempt produced an initialised recorder; the capture thread then checks
        // mAudioRecord for null.
        Log.e(TAG, "AudioRecord initialize error");
    }

    public void onStartRecording(){
        if (isRecording) {
            return;
        }
        isRecording = true;
        // Each call while not recording starts a new capture thread. The loop runs until isRecording becomes false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAudioRecord();
                // If initialisation failed, the flag is cleared so a later onStartRecording can
                // make a fresh attempt.
                if (null == mAudioRecord) {
                    isRecording = false;
                    return;
                }
                mAudioRecord.startRecording();
                // Each pass allocates a new mMinbuffer-sized array and blocks in read before
                // sleeping 40 ms.
                while (isRecording) {
                    byte[] audiodata = new byte[mMinbuffer];
                    mAudioRecord.read(audiodata, 0, mMinbuffer);  //读取pcm音频数据
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (null != mAudioRecord) {
                    // stop() is called only while actually recording; release() runs either way,
                    // and the field is then cleared.
                    if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        mAudioRecord.stop();
                    }
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            }
        }).start();
    }


    public void onStopRecording() {
        // The capture thread sees this at its next loop check, so the recorder is released up to
        // one read and one 40 ms sleep later.
        isRecording = false;
    }

    public void writeAudioData() {
    }


}
