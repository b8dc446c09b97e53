// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

import android.content.Context;

/** Debug and tracing checks. */
public class c {

    /** Debuggable build. */
    public static boolean a(Context context) {
        return false;
    }

    /** Traced. */
    public static boolean a() {
        return false;
    }

    /** Running inside a virtual app. */
    public static boolean a(String uniqueMsg, h callback) {
        return false;
    }
}
