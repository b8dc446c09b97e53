/*
 * Decides whether the hot topic may be shown, using counters kept in the "SETTING" shared
 * preferences. The constructor loads the saved values and at once records one more launch, so each
 * new instance counts as a launch. shouldShow returns true when forced by SettingStore, or when
 * the launch count and the time since the last show both allow it, and in that last case it saves
 * the show time.
 */
package com.lorvidor.lazymelon.ui.feed.hottopic;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.zalretor.android.lib.util.DateUtil;

public class HotTopicShowGate {

    private SharedPreferences prefs;

    /**
     * Minimum gap between shows in milliseconds, compared with the saved last show time.
     */
    private long showIntervalMillis;

    /**
     * Launch count needed before showing; 0 or less disables the gate unless it is forced.
     */
    private int minLaunchCount;

    /**
     * In-memory copies of the three saved values, loaded once and kept in step with each write.
     */
    private long lastShowTime;
    private long lastLaunchTime;
    private int launchCount;

    /**
     * Unless forced by settings, the hot topic is shown only when:
     * 1. the app was launched at least {@code launchCount} times today;
     * 2. at least {@code showIntervalMillis} passed since the last show.
     * @param context
     * @param showIntervalMillis
     * @param launchCount launches needed on the same day before allowing hot topic
     */
    public HotTopicShowGate(Context context, long showIntervalMillis, int launchCount) {
        this.showIntervalMillis = showIntervalMillis;
        this.minLaunchCount = launchCount;
        prefs = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        lastShowTime = prefs.getLong("video_hot_topic_last_show_time", 0L);
        lastLaunchTime = prefs.getLong("video_hot_topic_last_launch_time", 0L);
        this.launchCount = prefs.getInt("video_hot_topic_last_launch_count", 0);
        updateLaunchRecord();
    }

    private void updateLaunchRecord() {
        SharedPreferences.Editor editor = prefs.edit();
        // When DateUtil.compareTime gives 1 or more for the last launch date, the count restarts
        // at 1 and the show time is cleared; otherwise the count goes up by one.
        int dayDiff = DateUtil.compareTime(DateUtil.getDateStr(lastLaunchTime));
        if (dayDiff >= 1) {
            lastShowTime = 0;
            launchCount = 1;
            editor.putLong("video_hot_topic_last_show_time", lastShowTime);
            editor.putInt("video_hot_topic_last_launch_count", launchCount);
        } else {
            launchCount++;
            editor.putInt("video_hot_topic_last_launch_count", launchCount);
        }
        // The launch time is saved on every construction, whichever branch ran.
        lastLaunchTime = System.currentTimeMillis();
        editor.putLong("video_hot_topic_last_launch_time", lastLaunchTime);
        editor.apply();
    }

    public boolean shouldShow() {
        if (SettingStore.isVcHotTopic()) {
            // The forced path does not record a show time, so it never delays a later unforced
            // show.
            return true;
        }
        if (minLaunchCount <= 0) {
            return false;
        }
        if (launchCount < minLaunchCount) {
            return false;
        }
        long now = System.currentTimeMillis();
        // abs also blocks when the clock has moved back; with a 3600000 ms interval, a show 1000
        // ms ago gives false.
        if (Math.abs(now - lastShowTime) < showIntervalMillis) {
            return false;
        }
        // Recorded only when returning true, so refused calls never push the next show back.
        lastShowTime = now;
        prefs.edit().putLong("video_hot_topic_last_show_time", now).apply();
        return true;
    }
}
