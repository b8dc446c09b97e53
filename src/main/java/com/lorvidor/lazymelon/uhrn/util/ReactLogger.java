/*
 * Writes info and error messages to Logcat under one tag, but only while the static debugEnabled
 * flag is true; it defaults to false, and calls then do nothing.
 */
package com.lorvidor.lazymelon.uhrn.util;

import android.util.Log;

public class ReactLogger {
    public static boolean debugEnabled;

    public static void logInfo(String str) {
        if (debugEnabled) {
            Log.i("v8_rn_tag", str);
        }
    }

    public static void logError(String str) {
        if (debugEnabled) {
            Log.e("v8_rn_tag", str);
        }
    }


}
