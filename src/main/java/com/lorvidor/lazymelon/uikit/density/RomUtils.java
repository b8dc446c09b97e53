/*
 * Identifies the device's ROM from system properties, build fields and a class lookup. isRomType
 * fills the static romName and romVersion cache on its first call, and later calls only compare
 * against romName. isMiui instead probes for a class on every call.
 */
package com.lorvidor.lazymelon.uikit.density;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Rom Utils
 */

public class RomUtils {
    /**
     * Null until the first isRomType call, and only assigned while null, so once set it keeps its
     * value for the process.
     */
    private static String romName;
    private static String romVersion;


    public static boolean isEmui() {
        return isRomType("EMUI");
    }

    public static boolean isMiui() {
        try {
            // Class.forName throws rather than returning null when the class is missing, so the
            // catch is what yields false.
            if (Class.forName("miui.os.Build") != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isOppo() {
        return isRomType("OPPO");
    }


    public static boolean isFlyme() {
        return isRomType("FLYME");
    }

    /**
     * Probes in the fixed order MIUI, EMUI, OPPO, VIVO, SMARTISAN, Flyme, and the first non-empty
     * property wins. TextUtils.isEmpty treats a null result and an empty getprop line alike.
     */
    private static boolean isRomType(String romTypeName) {
        if (romName != null) {
            return romName.equals(romTypeName);
        }
        // MIUI
        romVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romVersion)) {
            romName = "MIUI";
        } else {
            // EMUI
            romVersion = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(romVersion)) {
                romName = "EMUI";
            } else {
                // OPPO
                romVersion = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(romVersion)) {
                    romName = "OPPO";
                } else {
                    // VIVO
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    if (!TextUtils.isEmpty(romVersion)) {
                        romName = "VIVO";
                    } else {
                        // SMARTISAN
                        romVersion = getSystemProperty("ro.smartisan.version");
                        if (!TextUtils.isEmpty(romVersion)) {
                            romName = "SMARTISAN";
                        } else {
                            //OTHER
                            romVersion = Build.DISPLAY;

                            // Flyme comes from the upper-cased build display string rather than a
                            // property, so the match ignores case.
                            if (romVersion.toUpperCase().contains("FLYME")) {
                                //FLYME
                                romName = "FLYME";
                            } else {
                                romVersion = "unknown";
                                // Any other ROM is named by the upper-cased manufacturer, so a
                                // manufacturer of oppo still makes isOppo true.
                                romName = Build.MANUFACTURER.toUpperCase();
                            }
                        }
                    }
                }
            }
        }
        return romName.equals(romTypeName);
    }

    /**
     * Runs getprop for one property and returns its first output line, or null if starting the
     * process fails; the reader is closed either way.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException e) {
            //can't get properties, just return null
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return line;
    }

    // Mi Note 3 is detected by its model name
    public static boolean isMiNote3() {
        // Exact, case-sensitive model comparison.
        return "Mi Note 3".equals(Build.MODEL);
    }
}
