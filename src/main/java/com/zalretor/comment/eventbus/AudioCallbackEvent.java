/*
 * Event value object carrying a single vid, set once through the constructor.
 */
package com.zalretor.comment.eventbus;

public class AudioCallbackEvent {
    public long vid;

    public AudioCallbackEvent(long vid) {
        this.vid = vid;
    }
}
