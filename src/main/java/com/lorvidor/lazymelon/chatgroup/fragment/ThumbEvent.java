package com.lorvidor.lazymelon.chatgroup.fragment;

/**
 * Posted on the EventBus when a flower is given: where on screen (x, y) and the touch status
 * (a MotionEvent action) for the watering animation.
 */
public class ThumbEvent {

    public int x;
    public int y;
    public int status;

    public ThumbEvent(int x, int y, int status) {
        this.x = x;
        this.y = y;
        this.status = status;
    }
}
