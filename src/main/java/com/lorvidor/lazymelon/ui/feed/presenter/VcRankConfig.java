/*
 * Reads ranking display settings from Cloud with built-in defaults and converts time values to
 * milliseconds.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import com.zalretor.cloud.Cloud;

import java.util.concurrent.TimeUnit;

public class VcRankConfig {

    public static boolean isRankShown() {
        // Shown only when the value is exactly 1; the default of 0 hides it.
        return getCloudInt("vc_rank_show", 0) == 1;
    }

    private static int getCloudInt(String key, int defaultValue) {
        return Cloud.get().getInt(key, defaultValue);
    }

    public static String getRankHalfBackground() {
        return Cloud.get().getString("vc_rank_half_bg", null);
    }

    /**
     * @return 显示榜单的起始页
     */
    public static int getRankShowStart() {
        return getCloudInt("vc_rank_show_start", 2);
    }

    public static long getRankShowIntervalMillis() {
        // The value is in hours; the default of 3 gives 10,800,000 ms.
        return TimeUnit.HOURS.toMillis(getCloudInt("vc_rank_show_interval", 3));
    }

    /**
     * 对应浮层show后，自动隐藏的时间
     */
    public static long getRankAutoHideMillis() {
        // The value is in seconds; the default of 3 gives 3,000 ms.
        return TimeUnit.SECONDS.toMillis(getCloudInt("vc_rank_auto_hide_timeout", 3));
    }
}
