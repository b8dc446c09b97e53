package com.lorvidor.dfn.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvidor.dfn.sdk.bean.AdInfo;
import com.lorvidor.dfn.sdk.d.AdTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Hears packages being installed: when one is an ad's APK that ApkDownLoadService fetched, the install
 * is reported (sdk_ad_app_installed) and the ad is forgotten.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    private static final Map<String, AdInfo> infos = new HashMap<>();

    public static void putInfo(String pck, AdInfo info) {
        infos.put(pck, info);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        AdInfo info = infos.remove(intent.getData().getSchemeSpecificPart());
        if (info != null) {
            AdTracker.trackFeedEvent("sdk_ad_app_installed", "", info);
        }
    }
}
