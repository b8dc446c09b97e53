package com.lorvidor.lazymelon.util;

import android.text.TextUtils;

/**
 * Whether the device sends its HTTP traffic through a proxy (the system proxy settings).
 */
public class ProxyUtils {
    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
