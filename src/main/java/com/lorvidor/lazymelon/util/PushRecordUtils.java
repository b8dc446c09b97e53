package com.lorvidor.lazymelon.util;

import android.content.Context;

/**
 * Remembers which pushes were shown, by key (a push type's prefix and its id), so a repeated push
 * is not shown again.
 */
public class PushRecordUtils {

    private static final String SP = "SP_PUSH_RECORD";

    public static boolean isPushRecorded(Context context, String key) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).contains(key);
    }

    public static void tryRecordPush(Context context, String key) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
