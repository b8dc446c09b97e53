package com.lorvidor.lazymelon.uikit.density;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp, sp and px conversions and the screen size, read from the context's display metrics.
 * commonlib.DensityUtil is the same class under the name most callers import.
 */
public class DensityUtil {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return px2dip(context, px);
    }

    public static int pxToDp(Context context, float px) {
        return px2dip(context, px);
    }

    public static int dpFromPx(Context context, float px) {
        return px2dip(context, px);
    }

    public static float toDp(Context context, float px) {
        return px / metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** Edge of the square a preloaded blur cover is decoded to: a quarter of the screen width. */
    public static int getPreloadSize(Context context) {
        return getScreenWidth(context) / 4;
    }
}
