/* Stand-in for the HMS Agent's push result callback (Huawei push kit source, not served). */
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rst);
}
