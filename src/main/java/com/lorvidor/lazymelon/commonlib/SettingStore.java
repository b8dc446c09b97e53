/*
 * Reads and writes app settings in the shared preferences file "SETTING" through a single static
 * SharedPreferences. initPrefs must have run before any method that uses prefs, or that method
 * throws a NullPointerException. Most flags are stored as 1 or 0 ints, a few as booleans. Several
 * getters keep their first read in a static field (-1 means not read yet). Those fields are filled
 * only by their getters and are never reset here, so a cached getter returns the first value it
 * read for the life of the process.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {

    /**
     * Stays null until initPrefs runs.
     */
    private static SharedPreferences prefs;
    /**
     * Held in memory only and never persisted, so it is false again in each new process.
     */
    private static boolean debugMode;

    /**
     * Safe to call repeatedly: the file is opened only on the first call. Requires
     * AppContextHolder to already hold the application context.
     */
    public static void initPrefs() {
        if (prefs == null) {
            prefs = AppContextHolder.getAppContext().getSharedPreferences("SETTING", 0);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        SettingStore.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Defaults to 1, so this flag counts as on until something stores 0.
     */
    public static int getLeakCanarySetting(Context context) {
        return prefs.getInt("KEY_LEAKCANARY_SETTING", 1);
    }

    public static int getShowPlayToast(Context context) {
        return prefs.getInt("KEY_SHOW_PLAY_TOAST", 0);
    }

    public static void setShowPlayToast(Context context, boolean isShow) {
        prefs.edit().putInt("KEY_SHOW_PLAY_TOAST", isShow ? 1 : 0).apply();
    }

    public static void setLeakCanarySetting(Context context, boolean isOpen) {
        prefs.edit().putInt("KEY_LEAKCANARY_SETTING", isOpen ? 1 : 0).apply();
    }

    /**
     * Set to -1 until the first read. Stored values are 0 or 1, so any read fills the cache for
     * good.
     */
    private static int envSettingCache = -1;

    /**
     * After the first call, this returns the cached value without touching prefs.
     */
    public static int getEnvSetting(Context context) {
        if (envSettingCache >= 0) {
            return envSettingCache;
        }
        return envSettingCache = prefs.getInt("KEY_ENV_SETTING", 0);
    }

    public static void setEnvSetting(Context context, boolean isOn) {
        prefs.edit().putInt("KEY_ENV_SETTING", isOn ? 1 : 0).apply();
    }

    private static int envEncryptCache = -1;

    /**
     * Reads the "SETTING" file through the passed context instead of prefs, so this getter also
     * works before initPrefs, while its setter still needs prefs.
     */
    public static int getEnvSettingEncrypt(Context context) {
        if (envEncryptCache >= 0) {
            return envEncryptCache;
        }
        return envEncryptCache = context.getSharedPreferences("SETTING", 0).
                getInt("KEY_ENV_SETTING_ENCRYPT", 0);
    }

    public static void setEnvSettingEncrypt(Context context, boolean isOn) {
        prefs.edit().putInt("KEY_ENV_SETTING_ENCRYPT", isOn ? 1 : 0).apply();
    }

    public static int getSplashSetting(Context context) {
        return prefs.getInt("KEY_SPLASH_SETTING", 0);
    }

    public static void setSplashSetting(Context context, boolean isOn) {
        prefs.edit().putInt("KEY_SPLASH_SETTING", isOn ? 1 : 0).apply();
    }

    public static boolean isFourFeedTab(Context context) {
        return prefs.getBoolean("KEY_FOUR_FEED_TAB", false);
    }

    public static void setFourFeedTab(Context context, boolean isOn) {
        prefs.edit().putBoolean("KEY_FOUR_FEED_TAB", isOn).apply();
    }

    private static int logTestCache = -1;

    /**
     * This getter caches its value in the same way as getEnvSetting.
     */
    public static int getLogTest(Context context) {
        if (logTestCache >= 0) {
            return logTestCache;
        }
        return logTestCache = prefs.getInt("KEY_LOG_TEST", 0);
    }

    public static void setLogTest(Context context, boolean isOpen) {
        prefs.edit().putInt("KEY_LOG_TEST", isOpen ? 1 : 0).apply();
    }

    private static int ugcVolumeCache = -1;

    /**
     * The boolean is cached as 1 or 0 so that -1 can still mean not yet read.
     */
    public static boolean isUgcVolume(Context context) {
        if (ugcVolumeCache >= 0) {
            return ugcVolumeCache == 1;
        }
        return (ugcVolumeCache = prefs.getBoolean("KEY_UGC_VOLUME", false) ? 1 : 0) != 0;
    }

    public static void setUgcVolume(Context context, boolean isOn) {
        prefs.edit().putBoolean("KEY_UGC_VOLUME", isOn).apply();
    }

    private static int feedRequestShowCache = -1;

    /**
     * Like isUgcVolume, but it opens "SETTING" through the passed context, as getEnvSettingEncrypt
     * does.
     */
    public static boolean isFeedRequestShow(Context context) {
        if (feedRequestShowCache >= 0) {
            return feedRequestShowCache == 1;
        }
        return (feedRequestShowCache = context.getSharedPreferences("SETTING", 0)
                .getBoolean("KEY_FEED_REQUEST_SHOW", false) ? 1 : 0) != 0;
    }

    public static void setFeedRequestShow(Context context, boolean isOn) {
        prefs.edit().putBoolean("KEY_FEED_REQUEST_SHOW", isOn).apply();
    }

    /**
     * Takes no context and reads prefs directly, without caching.
     */
    public static boolean isVcHotTopic() {
        return prefs.getBoolean("KEY_VC_HOT_TOPIC", false);
    }

    public static void setVcHotTopic(boolean isOn) {
        prefs.edit().putBoolean("KEY_VC_HOT_TOPIC", isOn).apply();
    }
}
