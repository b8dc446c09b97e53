// Stand-in for jude SwipeBackHelper (com.jude.swipbackhelper, not served here), under the
// obfuscated name the app uses for the swipe listener.
package com.jude.swipbackhelper;

public interface d {
    void onScroll(float percentage, int leftOffset, int topOffset);

    void onEdgeTouch();

    void onScrollToClose();
}
