package com.zalretor.android.lib.jarvis;

import android.util.Log;

/**
 * The game library's log.
 */
public final class GameLog {
    private GameLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, "", t);
    }
}
