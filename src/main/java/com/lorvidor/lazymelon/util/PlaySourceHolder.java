package com.lorvidor.lazymelon.util;

import android.text.TextUtils;

/**
 * Temporary holder for the VideoPlaySource set by callers until it is consumed.
 */
public class PlaySourceHolder {

    private static final String SOURCE_BAR_SELECT = "from_bar_select";
    private static final String SOURCE_PUSH = "from_push";
    private static final String SOURCE_VC = "from_vc";
    private static final String SOURCE_HALF_PAGE = "from_half_page";
    private static final String SOURCE_LIST = "from_list";
    private static final String SOURCE_PUSH_ONE_SHOT = "from_push_video_one_shot";
    private static final String SOURCE_H5 = "from_h5";

    /**
     * Independent of pendingSource. consumePlaySource neither reads nor clears it; only
     * clearOneShotSource resets it.
     */
    private static String oneShotSource;

    private static String pendingSource;

    public static void setSourceBarSelect() { pendingSource = SOURCE_BAR_SELECT; }
    public static void setSourcePush() { pendingSource = SOURCE_PUSH; }
    public static void setSourceVc() { pendingSource = SOURCE_VC; }
    public static void setSourceHalfPage() { pendingSource = SOURCE_HALF_PAGE; }
    public static void setSourceList() { pendingSource = SOURCE_LIST; }

    /** Set a one-shot push video source. */
    public static void setOneShotPushSource() {
        oneShotSource = SOURCE_PUSH_ONE_SHOT;
        // Also queues Push, so the next consumePlaySource returns Push.
        pendingSource = SOURCE_PUSH;
    }

    /** Clear the one-shot push video source. */
    public static void clearOneShotSource() { oneShotSource = null; }

    /** Returns the one-shot push source if set. */
    public static String getOneShotSource() { return oneShotSource; }
    public static void setSourceH5() { pendingSource = SOURCE_H5; }

    /**
     * Consume the pending source and return the corresponding VideoPlaySource.
     * If no explicit source was set, falls back to PlaySourceTracker.getPlaySource().
     */
    public static EMConstant.VideoPlaySource consumePlaySource() {
        EMConstant.VideoPlaySource source;
        if (SOURCE_BAR_SELECT.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.BarSelect;
        } else if (SOURCE_PUSH.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.Push;
        } else if (SOURCE_VC.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.vc_more;
        } else if (SOURCE_H5.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.h5;
        } else if (SOURCE_HALF_PAGE.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.half_page;
        } else if (SOURCE_LIST.equals(pendingSource)) {
            source = EMConstant.VideoPlaySource.list;
        } else {
            // With null or any other value, the tracker's current source is used.
            source = PlaySourceTracker.getPlaySource();
        }
        // Cleared on every call, so a second call in a row always falls back to PlaySourceTracker.
        pendingSource = null;
        return source;
    }

    /**
     * Returns true if an explicit source was set since the last consumePlaySource call.
     */
    public static boolean hasPendingSource() {
        return !TextUtils.isEmpty(pendingSource);
    }
}
