/*
 * Event value carrying one isShow flag, set at construction but publicly writable.
 */
package com.zalretor.comment.eventbus;

public class AudioTipsEvent {
    public boolean isShow;

    public AudioTipsEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
