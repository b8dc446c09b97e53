/*
 * Keeps one Context in a static field; both getters return whatever setAppContext last stored, or
 * null before that.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return getAppContext();
    }
}
