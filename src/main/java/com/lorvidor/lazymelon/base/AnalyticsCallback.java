/*
 * Reports page visits to MobclickAgent from activity lifecycle events. Every resume and pause is
 * forwarded, and when PackageChecker.isJarvis() is true a page_in event on resume and a page_out
 * event on pause also carry the activity's simple class name and the time spent.
 */
package com.lorvidor.lazymelon.base;

import android.app.Activity;

import com.lorvidor.lazymelon.uikit.app.ActivityLifecycleAdapter;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsCallback extends ActivityLifecycleAdapter {

    /**
     * Set on each resume and read on the next pause; one field serves every activity this callback
     * watches, so the duration counts from the most recent resume.
     */
    long pageStartTime;

    @Override
    public void onActivityResumed(Activity activity) {
        // Each SDK call has its own try block so a failure here still lets the page event below
        // run.
        try {
            MobclickAgent.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PackageChecker.isJarvis()) {
            pageStartTime = System.currentTimeMillis();
            HashMap<String, Object> params = new HashMap<>();
            params.put("page", activity.getClass().getSimpleName());
            try {
                MobclickAgent.onEventObject(activity, "page_in", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            MobclickAgent.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PackageChecker.isJarvis()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("page", activity.getClass().getSimpleName());
            // Example: resumed at 10000 ms and paused at 13500 ms gives page_duration 3500.
            params.put("page_duration", System.currentTimeMillis() - pageStartTime);
            try {
                MobclickAgent.onEventObject(activity, "page_out", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
