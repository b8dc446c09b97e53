package com.lorvidor.lazymelon.ui.core;

import android.app.Activity;

import com.lorvidor.lazymelon.ui.main.FeedHost;

/**
 * Which page of the main screen the user sees now, asked by a page that may start hidden.
 */
public class LifecycleVisibilityHelper {

    /** True when the activity is the main screen and its live tab is the page shown. */
    public static boolean isLiveTabShow(Activity activity) {
        return activity instanceof FeedHost && ((FeedHost) activity).isLivePageCurrent();
    }
}
