package com.zalretor.android.lib.analysis.analyzer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.zalretor.android.foundation.network.NetworkManager;
import com.zalretor.android.lib.analysis.Detector;

public final class WifiDetector implements Detector<YiAnalyzer.Yii> {

    @Override
    public void onDetect(@NonNull YiAnalyzer.Yii yii) {
        try {
            String proxyAddress = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
                yii.proxy = proxyAddress + ":" + proxyPort;
            }

            final WifiManager wifiManager = (WifiManager) AppContextHolder.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                return;
            }

            final ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo == null || !networkInfo.isConnected()) {
                return;
            }
            final WifiInfo wifiInfo;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {

                    if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                    }
                    if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    }
                }
            }
            String mac = NetworkManager.get().fetchNetworkInfo().getMac();
            if (!TextUtils.isEmpty(mac)) {
                yii.macAddr = mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
