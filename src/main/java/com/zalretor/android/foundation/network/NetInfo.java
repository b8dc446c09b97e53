package com.zalretor.android.foundation.network;

/**
 * The network the device is on: type and, for WiFi, the access point's MAC.
 */
public class NetInfo {
    private final boolean wifi;
    private final boolean is4G;
    private final String mac;

    public NetInfo(boolean wifi, boolean is4G, String mac) {
        this.wifi = wifi;
        this.is4G = is4G;
        this.mac = mac;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean is4G() {
        return is4G;
    }

    public String getMac() {
        return mac;
    }
}
