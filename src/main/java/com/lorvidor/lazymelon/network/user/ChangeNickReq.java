package com.lorvidor.lazymelon.network.user;

import com.google.gson.annotations.SerializedName;

/**
 * Changes the nickname of the user of this device.
 */
public class ChangeNickReq {
    @SerializedName("udid")
    private String udid;
    @SerializedName("nick_name")
    private String nickName;

    public ChangeNickReq(String udid, String nickName) {
        this.udid = udid;
        this.nickName = nickName;
    }
}
