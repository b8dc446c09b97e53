package com.zalretor.comment.util;

import android.content.Context;

import com.lorvidor.lazymelon.util.NetworkUtil;

/**
 * Whether a network is connected, before a comment request is sent.
 */
public class NetworkUtils {
    public static boolean isAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
