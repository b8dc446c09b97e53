package com.zalretor.record.util;

import android.os.SystemClock;

/**
 * Tells a tap that comes within 500 ms of the last one accepted, so a quick second tap does not
 * repeat an action.
 */
public class FastClickChecker {
    private static final long FAST_CLICK_THRESHOLD = 500;
    private static long lastClickTime = -FAST_CLICK_THRESHOLD;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_THRESHOLD) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
