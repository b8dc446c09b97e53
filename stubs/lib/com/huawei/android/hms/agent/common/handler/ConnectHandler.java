/* Stand-in for the HMS Agent's connect callback (Huawei push kit source, not served). */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
