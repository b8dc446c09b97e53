package com.lorvidor.lazymelon.pip.util;

import android.content.Context;

import com.lorvidor.lazymelon.util.NetworkUtil;

/**
 * Whether Pip can reach the network now. getPipState: 0 no network, 1 Wi-Fi, 2 a mobile connection.
 */
public class PipHelper {

    public static int getPipState(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkConnected(context);
    }
}
