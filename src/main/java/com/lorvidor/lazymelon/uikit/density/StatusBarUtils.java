/*
 * Switches status bar icons between light and dark by picking a per-ROM strategy, and reports
 * status and navigation bar facts. The ROM checks run in the order MIUI, Flyme, OPPO, then stock
 * Android, and the first match wins. MIUI is detected by a class lookup and the others through
 * RomUtils' cached name. Every path except Flyme ends in decor-view system UI visibility flags;
 * Flyme delegates to FlymeStatusBarUtils.
 */
package com.lorvidor.lazymelon.uikit.density;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status Bar Utils two modes:
 * 1. dark background light icon
 * 2. light background dark icon
 */

public class StatusBarUtils {

    // dark background light icon
    public static void setLightStatusBar(Window window) {
        // darkMode false means the light-status-bar flag is not set, so icons stay light.
        if (RomUtils.isMiui()) {
            applyMiuiStatusBarMode(window, false);
        } else if (RomUtils.isFlyme()) {
            applyFlymeStatusBarMode(window, false);
        } else if (RomUtils.isOppo()) {
            applyOppoStatusBarMode(window, false);
        } else {
            applyStockStatusBarMode(window, false);
        }
    }

    // light background dark icon
    public static void setDarkStatusBar(Window window) {
        // darkMode true asks for dark icons, which on the stock path sets
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        if (RomUtils.isMiui()) {
            applyMiuiStatusBarMode(window, true);
        } else if (RomUtils.isFlyme()) {
            applyFlymeStatusBarMode(window, true);
        } else if (RomUtils.isOppo()) {
            applyOppoStatusBarMode(window, true);
        } else {
            applyStockStatusBarMode(window, true);
        }
    }

    private static void applyStockStatusBarMode(Window window, boolean darkMode) {
        // Below API 23 nothing changes. The call replaces the whole visibility value, so only
        // LAYOUT_FULLSCREEN and optionally LIGHT_STATUS_BAR remain on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private static void applyMiuiStatusBarMode(Window window, boolean darkMode) {
        // The MIUI extra flag is used only below API 23 or on Mi Note 3. setExtraFlags takes a
        // value and a mask, so passing 0 with the dark flag as mask clears just that bit.
        // Reflection failures are swallowed, and the stock path runs afterwards regardless.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || RomUtils.isMiNote3()) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParamsClass);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception ignored) {
                // ignored
            }
        }
        applyStockStatusBarMode(window, darkMode);
    }

    private static void applyFlymeStatusBarMode(Window window, boolean darkMode) {
        FlymeStatusBarUtils.setStatusBarDarkIcon(window, darkMode);
    }

    private static void applyOppoStatusBarMode(Window window, boolean darkMode) {
        // Starts from the current visibility and toggles one bit, so other flags survive. On API
        // 21 to 22 the bit is the literal 0x00000010, and below 21 the value is written back
        // unchanged.
        int visibility = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              if (darkMode) {
                visibility |= 0x00000010;
              } else {
                visibility &= ~0x00000010;
              }
        }

        window.getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the context or its resources are null, or when the framework has no
        // status_bar_height dimension.
        int result = 0;
        if (context != null && context.getResources() != null) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources resources = context.getResources();
        // Starts from the framework's config_showNavigationBar value, or false if that resource is
        // absent.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // qemu.hw.mainkeys overrides the config: "1" means no navigation bar and "0" forces
            // one. Any other value, or a reflection failure, keeps the config result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public static boolean hasFullNavigationBar(Context context) {
        boolean fullScreen = false;
        if (hasNavigationBar(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String brand = Build.BRAND;
                // Default key for brands not listed below.
                String devPropParam = "navigationbar_is_min";
                if (brand.equalsIgnoreCase("HUAWEI")) {
                    devPropParam = "navigationbar_is_min";
                } else if (brand.equalsIgnoreCase("XIAOMI")) {
                    devPropParam = "force_fsg_nav_bar";
                } else if (brand.equalsIgnoreCase("VIVO")) {
                    devPropParam = "navigation_gesture_on";
                } else if (brand.equalsIgnoreCase("OPPO")) {
                    devPropParam = "navigation_gesture_on";
                }
                // The setting is read with a default of 0, and 0 gives true. For example, a Xiaomi
                // device without force_fsg_nav_bar reports a full navigation bar. Below API 17 the
                // result is false.
                if (Settings.Global.getInt(context.getContentResolver(),
                        devPropParam,
                        0) == 0) {
                    fullScreen = true;
                }
            }
        }
        return fullScreen;
    }
}
