package com.zalretor.mqtt2.log.base;

import android.content.Context;
import android.util.Log;

/** The MQTT connection's debug log: written to logcat unless the build is a release. */
public class Logger {
    private static final String TAG = "mqtt2";
    private static boolean enabled = true;

    public static void init(Context context, boolean isRelease) {
        enabled = !isRelease;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
