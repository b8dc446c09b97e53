package com.lorvidor.lazymelon.util;

import android.content.Context;

import com.lorvidor.lazymelon.uikit.density.DensityUtil;

/**
 * Screen size in pixels.
 */
public class ScreenSizeUtils {

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtil.getScreenHeight(context);
    }
}
