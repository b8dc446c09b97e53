// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport). The real SDK uploads
// crashes to Tencent's servers, which can't be reached here: this one only keeps the settings.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }
}
