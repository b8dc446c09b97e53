package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.os.Build;

import com.lorvidor.lazymelon.uikit.density.RomUtils;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;

/**
 * Device model, OS version, ROM and status bar height.
 */
public class DeviceInfoUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isEmui(Context context) {
        return RomUtils.isEmui();
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }
}
