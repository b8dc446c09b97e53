/*
 * Event value describing a finished recording by duration, file path and source string.
 */
package com.zalretor.comment.eventbus;

public class WishAudioRecordFinishEvent {
    /**
     * The constructor never assigns this, so it stays false unless a holder sets it afterward.
     */
    public boolean mIsReply;
    public String mAudioFilePath;
    public String mSource;
    public int mDuration;

    public WishAudioRecordFinishEvent(int duration, String audioFilePath, String source) {
        this.mAudioFilePath = audioFilePath;
        this.mDuration = duration;
        this.mSource = source;
    }

}
