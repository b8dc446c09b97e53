// Stand-in for the "effects" GL video-effects kit (com.effects, vendor module with native code, not
// served here): its support and licence checks. The kit's native code is not here, so it is
// unsupported, and a licence check always refuses.
package com.effects.utils;

import android.content.Context;

public class EffectsUtils {
    public static boolean isSupported(Context context) {
        return false;
    }

    public static boolean checkDefaultLicense(Context context) {
        return false;
    }

    public static boolean checkLicense(Context context, byte[] license) {
        return false;
    }
}
