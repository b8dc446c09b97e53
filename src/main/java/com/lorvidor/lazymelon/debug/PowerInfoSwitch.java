package com.lorvidor.lazymelon.debug;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;

/**
 * The secret menu's switch that shows the player's power and decoding info over a video. It is
 * kept in the preferences; loadPersistedState() reads it back at start.
 */
public class PowerInfoSwitch {
    private static final String PREFS = "debug_switch";
    private static final String KEY = "power_info";
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY, on).apply();
    }

    public static void loadPersistedState() {
        enabled = MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY, false);
    }
}
