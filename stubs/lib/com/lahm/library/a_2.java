// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

import android.content.Context;

/** Accessibility-service check. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public boolean a(Context context, String packageName) {
        return false;
    }
}
