/*
 * Writes debug-level messages under the one "Square" tag, but only while DebugConfig reports debug
 * mode; the two-argument form prefixes the message with the caller's tag, so tag "Feed" and
 * "loaded" log as "[Feed] loaded".
 */
package com.zalretor.square.util;

import android.util.Log;

import com.zalretor.square.DebugConfig;

/**
 * 广场专用log
 */

public class SquareLog {

    private static final String TAG = "Square";

    public static void debug(String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

}
