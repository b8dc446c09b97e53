/*
 * Stand-in for the Huawei HMS Agent (HMSAgent, generated source of Huawei's push kit), which no
 * registry here serves. Without Huawei Mobile Services on the device, init connects to nothing.
 */
package com.huawei.android.hms.agent;

import android.app.Application;

public final class HMSAgent {
    /** Returns whether the agent could start: false, as no HMS core is present. */
    public static boolean init(Application app) {
        return false;
    }
}
