// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

import android.content.Context;

/** Security check utility: root, debug, device id. */
public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    /** Device id. */
    public String a(Context context) {
        return "";
    }

    /** Rooted. */
    public boolean c() {
        return false;
    }

    /** Debug build or debugger attached. */
    public boolean d() {
        return false;
    }
}
