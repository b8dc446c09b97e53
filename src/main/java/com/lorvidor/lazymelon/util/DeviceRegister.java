package com.lorvidor.lazymelon.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.pip.Pip;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

/**
 * Registers the device once the splash has given up (two failed tries): the same request is sent
 * again in the background, a minute apart, up to three times. Success marks "device_add_send" in
 * the splash's preferences, so later starts only update the device info.
 */
public class DeviceRegister {
    private static final int MAX_TRIES = 3;
    private static final long DELAY_MS = 60 * 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void addDevice(String friendlyid) {
        handler.postDelayed(() -> send(friendlyid, 1), DELAY_MS);
    }

    private static void send(final String friendlyid, final int tries) {
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(pip.getApi().addDevice(friendlyid), new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> rsp) {
                MainApplication.getInstance().getSharedPreferences("SETTING", Activity.MODE_PRIVATE)
                        .edit().putBoolean("device_add_send", true).apply();
            }

            @Override
            public void onError(Throwable throwable) {
                if (tries < MAX_TRIES) {
                    handler.postDelayed(() -> send(friendlyid, tries + 1), DELAY_MS);
                }
            }
        });
    }
}
