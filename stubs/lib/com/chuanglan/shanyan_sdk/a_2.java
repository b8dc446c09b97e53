// Stand-in for the Chuanglan Shanyan one-click login SDK's manager (not served here), under the
// obfuscated name the app uses. Carrier one-click sign-in is not available here: opening the sign-
// in page reports failure to its open listener, and the app falls back to its own login.
package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.d.e;
import com.chuanglan.shanyan_sdk.d.f;

public class a_2 {
    /** Any code but those the callers treat apart (1000 opened, 1011 cancelled, 1031). */
    private static final int NOT_AVAILABLE = 1023;
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Sets the sign-in page's look. */
    public void a(com.chuanglan.shanyan_sdk.e.a_2 config) {
    }

    /** Opens the sign-in page: it can't open here. */
    public void a(boolean finishOnResult, f openListener, e resultListener) {
        openListener.a(NOT_AVAILABLE, "{\"innerDesc\":\"one-click sign-in is not available\"}");
    }

    /** Closes the sign-in page (none is open here). */
    public void d() {
    }
}
