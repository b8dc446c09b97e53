package com.zalretor.android.foundation.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalretor.android.foundation.Foundation;

/**
 * Reads the current network from the system services.
 */
public final class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager get() {
        return INSTANCE;
    }

    public NetInfo fetchNetworkInfo() {
        Context context = Foundation.get().getContext();
        if (context == null) {
            return new NetInfo(false, false, "");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetInfo(false, false, "");
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            String mac = "";
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                mac = wifiInfo.getBSSID();
            }
            return new NetInfo(true, false, mac);
        }
        return new NetInfo(false, info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE, "");
    }
}
