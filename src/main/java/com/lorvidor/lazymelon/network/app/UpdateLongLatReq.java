package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * Reports the device's location.
 */
public class UpdateLongLatReq {
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("type")
    private int type;

    public UpdateLongLatReq(String longitude, String latitude, int type) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
    }
}
