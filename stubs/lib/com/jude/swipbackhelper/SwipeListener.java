// Stand-in for com.jude:swipebackhelper's SwipeListener, with the callbacks the app implements.
package com.jude.swipbackhelper;

public interface SwipeListener {
    void onScroll(float percentage, int leftOffset, int topOffset);

    void onEdgeTouch();

    void onScrollToClose();
}
