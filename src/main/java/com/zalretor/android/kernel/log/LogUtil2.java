package com.zalretor.android.kernel.log;

import android.util.Log;

/**
 * Log lines of the plug-in kernel, under one tag.
 */
public final class LogUtil2 {

    private static final String TAG = "kernel";

    private LogUtil2() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
