package com.zalretor.comment.eventbus;

/**
 * The my-video page whose id is uniqueId is to pause.
 */
public class MyVideoOnPauseEvent {
    private int uniqueId;

    public MyVideoOnPauseEvent(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getUniqueId() {
        return uniqueId;
    }
}
