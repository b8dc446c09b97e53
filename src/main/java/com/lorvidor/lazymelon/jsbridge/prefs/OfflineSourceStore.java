/*
 * Keeps an integer version per name in a private SharedPreferences file, read and written under
 * one static lock. getVersion returns -1 for an unknown name or when preferences are missing.
 */
package com.lorvidor.lazymelon.jsbridge.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvidor.lazymelon.MainApplication;

public class OfflineSourceStore {
    private static String prefsName = "sp_web_offline_source";
    private static Object lock = new Object();
    /**
     * Opened once at class load, so MainApplication's instance must exist before first use.
     */
    private static SharedPreferences prefs = MainApplication.getInstance()
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE);

    public static void saveVersion(String name, int version) {
        if (prefs != null) {
            synchronized (lock) {
                prefs.edit().putInt(name, version).apply();
            }
        }
    }

    public static int getVersion(String name) {
        if (prefs != null) {
            synchronized (lock) {
                if (prefs.contains(name)) {
                    return prefs.getInt(name, 1);
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

}
