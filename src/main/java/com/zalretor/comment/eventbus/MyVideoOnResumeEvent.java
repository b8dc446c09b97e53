package com.zalretor.comment.eventbus;

/**
 * The my-video page whose id is uniqueId may play again.
 */
public class MyVideoOnResumeEvent {
    private int uniqueId;

    public MyVideoOnResumeEvent(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getUniqueId() {
        return uniqueId;
    }
}
