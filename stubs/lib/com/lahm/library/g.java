// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

import android.content.Context;

/** Virtual-app (multi-open) checks. */
public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public boolean a(h callback) {
        return false;
    }

    public boolean b(h callback) {
        return false;
    }

    public boolean a(Context context, h callback) {
        return false;
    }

    public boolean b(Context context, h callback) {
        return false;
    }
}
