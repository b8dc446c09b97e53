package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * Reports the device-fingerprint blackbox of a device.
 */
public class SendTongdunBlackboxReq {
    @SerializedName("udid")
    private String udid;
    @SerializedName("blackbox")
    private String blackbox;

    public SendTongdunBlackboxReq(String udid, String blackbox) {
        this.udid = udid;
        this.blackbox = blackbox;
    }
}
