package com.lorvidor.lazymelon.network.push;

import com.google.gson.annotations.SerializedName;

/**
 * Sets the user's push switch: status "1" on, "0" off.
 */
public class PushSwitchReq {
    @SerializedName("status")
    String status;

    public PushSwitchReq(String status) {
        this.status = status;
    }
}
