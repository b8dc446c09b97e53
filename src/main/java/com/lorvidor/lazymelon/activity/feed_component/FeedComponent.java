package com.lorvidor.lazymelon.activity.feed_component;

import android.view.View;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * A part of a video screen (drawer, top bar, bottom bar...) that the screen creates on its root
 * view and tells about its own lifecycle and state changes.
 */
public interface FeedComponent {
    void onCreate(View rootView, FeedView feedView);

    void onResume();

    void onPause();

    void onDestroy();

    void onScrollAlpha(float alpha);

    void onHorizontalScrollAlpha(float alpha);

    void onBarPageShow();

    void onBarPageHide();

    void onEmptyViewShow();

    void onEmptyViewHide();

    /** The video on screen changed; fromUser is true when the user swiped to it. */
    void onVideoChange(VideoData videoData, boolean fromUser);

    void onLeftDrawerOpen();

    void onLeftDrawerClose();
}
