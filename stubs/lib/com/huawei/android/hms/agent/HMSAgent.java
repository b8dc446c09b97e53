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

    /** The agent's result when it was not initialised, as with no HMS core here. */
    public static final int HMSAGENT_NO_INIT = -1000;

    /** Connecting needs HMS core: the handler hears that the agent is not initialised. */
    public static void connect(android.app.Activity activity, com.huawei.android.hms.agent.common.handler.ConnectHandler handler) {
        handler.onConnect(HMSAGENT_NO_INIT);
    }

    public static final class Push {
        /** No token without HMS core: the handler hears that the agent is not initialised. */
        public static void getToken(com.huawei.android.hms.agent.push.handler.GetTokenHandler handler) {
            handler.onResult(HMSAGENT_NO_INIT);
        }

        public static void enableReceiveNotifyMsg(boolean enable, com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler handler) {
            handler.onResult(HMSAGENT_NO_INIT);
        }
    }
}
