package com.lorvidor.uhplayer.event;

/**
 * Posted on EventBus to step the feed's swipe guide: 0 shows it, 1 dismisses it for good, 2 shows
 * the answer guide, 3 hides it.
 */
public class VideoGuideEvent {
    private final int type;

    public VideoGuideEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
