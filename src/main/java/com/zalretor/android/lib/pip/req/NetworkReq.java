package com.zalretor.android.lib.pip.req;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A request body: sent as its JSON, or as form fields through toMap(). The String given to the
 * constructor is the device id sent as "udid".
 */
public abstract class NetworkReq {
    @SerializedName("udid")
    protected String udid;

    public NetworkReq() {
    }

    public NetworkReq(String udid) {
        this.udid = udid;
    }

    public abstract Map<String, String> toMap();
}
