// Stand-in for com.jude:swipebackhelper's SwipeBackPage: the settings and listeners of one
// activity's swipe-back.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {
    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private int swipeEdge;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    /** Width in px of the left edge band a swipe must start in. */
    public SwipeBackPage setSwipeEdge(int swipeEdge) {
        this.swipeEdge = swipeEdge;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    void onPostCreate() {
        // the window background stays as the activity set it
    }
}
