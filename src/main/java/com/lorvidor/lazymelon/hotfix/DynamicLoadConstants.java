/*
 * Names the SharedPreferences file that holds each plugin's JSON config, keyed by plugin name.
 */
package com.lorvidor.lazymelon.hotfix;

public class DynamicLoadConstants {
    public static String PREFS_NAME = "dynamic_load_plugin";

    public enum ModeSource {
        ;
    }
}
