/*
 * Starts Huawei push on EMUI devices: it connects the agent to the given Activity, asks for a push
 * token and turns on notification messages. The three requests go out one after another without
 * waiting for each other. Each result code is only logged, so a failure does not stop the later
 * calls. Stopping is a no-op.
 */
package com.lorvidor.lazymelon.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.lorvidor.lazymelon.util.DeviceInfoUtil;

/**
 * HMS Push service launcher
 */

public class HmsPushLauncher implements ComponentLauncher {

    private static final String TAG = "a";

    @Override
    public void start(Context context) {
        // Only EMUI devices get the HMS calls; on any other device start returns at once.
        if (!DeviceInfoUtil.isEmui(context)) {
            return;
        }

        // The context passed to start must be an Activity, or this cast throws a
        // ClassCastException.
        HMSAgent.connect((Activity) context, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.i(TAG, "HSM connect r = " + rst);
            }
        });

        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {
                Log.i(TAG, "HSM getToken r = " + rst);
            }
        });

        HMSAgent.Push.enableReceiveNotifyMsg(true, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rst) {
                Log.i(TAG,"HSM enableReceiveNotifyMsg r = " + rst);
            }
        });
    }

    @Override
    public void stop(Context context) {

    }

}
