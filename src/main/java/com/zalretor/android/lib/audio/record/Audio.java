/*
 * Builds the voice-recording setup in a fixed order: withGesture attaches a touch detector to a
 * view, then withIndicator creates the indicator and recorder over a second view and wires both to
 * that detector. The minimum duration is kept on the builder so it reaches the recorder whichever
 * call comes first, while the record listener is passed on only once the recorder exists.
 */
package com.zalretor.android.lib.audio.record;

import android.view.View;

/**
 * 建造者模式 ： 流程要求是先设定手势视图，然后启动指示器
 */
public class Audio {

    private AudioRecorder audioRecorder;
    private AudioIndicator audioIndicator;
    private AudioRecordViewGestureDetector gestureDetector;

    private long minRecordTime = 1000;//ps:最小的录制时间

    private Audio() {
    }

    public static Audio init() {
        return new Audio();
    }

    /**
     * Stores the value for a later withIndicator and also forwards it when the recorder already
     * exists, so the call order does not matter.
     */
    public Audio setMinRecordTime(long minRecordTime){
        this.minRecordTime = minRecordTime;
        if(audioRecorder!= null){
            audioRecorder.setMinRecordTime(minRecordTime);
        }
        return this;
    }

    public Audio withGesture(View gesture) {
        if (gesture == null) {
            throw new IllegalArgumentException("gestureView not be null !");
        }
        this.gestureDetector = new AudioRecordViewGestureDetector(gesture);
        return this;
    }

    public Audio withIndicator(View indicatorView) {
        // Uses a maximum of 60 * 1000 = 60000 ms and no record checker.
        return withIndicator(indicatorView, 60 * 1000, null);
    }

    public Audio withIndicator(View indicatorView, long maxRecordTime, ICheckCanRecord recordChecker) {
        if (indicatorView == null) {
            throw new IllegalArgumentException("indicatorView not be null !");
        }
        if (gestureDetector == null) {
            throw new IllegalArgumentException("withGesture method must be call !");
        }

        this.audioIndicator = new AudioIndicator(indicatorView);
        this.audioRecorder = new AudioRecorder(audioIndicator);

        audioRecorder.attachRecordView(gestureDetector);
        audioIndicator.attachRecordView(gestureDetector, recordChecker);

        audioRecorder.setMaxRecordTime(maxRecordTime);
        audioRecorder.setMinRecordTime(minRecordTime);
        return this;
    }

    public Audio setRecordListener(AudioContract.Record record){
        if(audioRecorder != null){
            audioRecorder.setRecord(record);
        }
        return this;
    }

    public interface ICheckCanRecord {
        boolean isCanRecord(boolean isDown);
    }
}
