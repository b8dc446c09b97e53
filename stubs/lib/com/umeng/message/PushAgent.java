/*
 * Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push), whose channel can't run here, so no
 * message arrives through it; a push is handed to the app's PushMessageReceiver as a broadcast.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    /**
     * Read by no code here: Umeng common 9.x's UMConfigure looks this field up by reflection to tell
     * a push SDK of 6.2.0 or later, and takes a PushAgent without it for an older one (with a toast).
     */
    private static boolean isZyb;

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** The SDK reports the start to Umeng's statistics, which no server here receives. */
    public void onAppStart() {
    }
}
