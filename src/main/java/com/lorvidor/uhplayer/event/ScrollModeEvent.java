package com.lorvidor.uhplayer.event;

/**
 * Posted on EventBus when the feed's scroll mode changes (FeedPlayStateManager): 0 at a group's
 * start, 1 and 2 for the two scroll directions.
 */
public class ScrollModeEvent {
    public final int mode;

    public ScrollModeEvent(int mode) {
        this.mode = mode;
    }
}
