package com.zalretor.android.seele.compat;

import android.os.Build;

/**
 * Which framework interfaces this Android version has.
 */
public final class SeeleCheck {

    private SeeleCheck() {
    }

    /**
     * IMountService became IStorageManager in Android O.
     */
    public static boolean useStorageManager() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * ApplicationThreadNative was removed in Android O; IApplicationThread$Stub replaces it.
     */
    public static boolean useApplicationThreadStub() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
