/*
 * Static holder for one Context: getAppContext returns null until setAppContext is called, and
 * each call replaces the stored value.
 */
package com.lorvidor.lazymelon.device;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
