package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets an action through once a day: the first call of a day for a key answers true and records the day.
 */
public class DailyActionGate {
    private static final String PREFS = "daily_action_gate";

    public static boolean isDailyFirstTime(Context context, String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (today.equals(prefs.getString(key, null))) {
            return false;
        }
        prefs.edit().putString(key, today).apply();
        return true;
    }
}
