package com.zalretor.live.widget.clear.listener;

/** Told when the user slides the room's overlay away (right) or back (left). */
public interface ClearListener {

    void onSlideRight();

    void onSlideLeft();
}
