/*
 * Keeps a weakly keyed set of activities, with null values, and finishAll finishes every one still
 * held and not already finishing; activities the garbage collector reclaims drop out of the map
 * without explicit removal.
 */
package com.zalretor.live.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityFinisher {

    private static WeakHashMap<Activity, Object> activities = new WeakHashMap<>();

    public static void addActivity(Activity activity) {
        activities.put(activity, null);
    }

    public static void finishAll() {
        Set<Activity> set = activities.keySet();
        Iterator<Activity> iterator = set.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }
}
