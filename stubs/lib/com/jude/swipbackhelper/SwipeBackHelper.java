// Stand-in for jude SwipeBackHelper (com.jude.swipbackhelper, not served here): swipe from the left
// edge to close an activity. Under the obfuscated names the app calls: c(activity) when created,
// b(activity) its page, d(activity) after creation (the page takes over the window's content),
// e(activity) when destroyed.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> PAGES = new WeakHashMap<>();

    public static void c(Activity activity) {
        PAGES.put(activity, new SwipeBackPage(activity));
    }

    public static SwipeBackPage b(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            throw new IllegalStateException("SwipeBackHelper.c(activity) was not called");
        }
        return page;
    }

    public static void d(Activity activity) {
        b(activity).attach();
    }

    public static void e(Activity activity) {
        PAGES.remove(activity);
    }
}
