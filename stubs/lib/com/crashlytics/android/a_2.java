// Stand-in for Fabric Crashlytics (com.crashlytics.android, Fabric repository only, not served
// here), under the obfuscated name the app uses: a(message) adds a line to the crash log, which
// here is the device log (no crash reports are sent).
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    public static void a(String message) {
        Log.i("Crashlytics", message);
    }
}
