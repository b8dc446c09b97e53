package com.lorvidor.lazymelon.debug;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;

/**
 * The debug switch that shows a video's debug info over the feed. Held in memory for the feed to
 * read on every bind, and kept in preferences so loadPersistedState brings it back after a restart.
 */
public class PowerInfoSwitch {
    private static final String PREFS = "power_info_switch";
    private static final String KEY = "enabled";
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY, value).apply();
    }

    public static void loadPersistedState() {
        enabled = MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY, false);
    }
}
