/*
 * Reports whether an activity can still be used: false when it is null or finishing, otherwise
 * true.
 */
package com.zalretor.live.utils;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return false;
        }
        return true;
    }
}
