package com.lorvidor.lazymelon.activity.feed_component;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * The video screen that holds feed components: what a component reads from it and asks of it.
 */
public interface FeedView {
    FragmentActivity getFeedActivity();

    VideoData getCurrentVideoData();

    int getStatusBarHeight();

    /** True on the main feed screen, false on single-video screens. */
    boolean isMainFeedView();

    /** The live entry's layout, or null where the screen has none. */
    RelativeLayout getLiveLayout();

    boolean isFeedFinishing();

    void openLeftDrawerLayout();
}
