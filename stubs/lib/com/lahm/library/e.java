// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

import android.content.Context;

/** Emulator check. */
public class e {
    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public boolean a(Context context, d callback) {
        return false;
    }
}
