package com.zalretor.android.lib.util;

import android.util.Log;

/**
 * The shared lib's short logger: a message under the lib's tag.
 */
public class LibLog {

    private static final String TAG = "zalretor-lib";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
