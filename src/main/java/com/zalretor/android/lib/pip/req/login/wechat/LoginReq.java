package com.zalretor.android.lib.pip.req.login.wechat;

import com.google.gson.annotations.SerializedName;

/**
 * Logs in with a WeChat authorisation.
 */
public class LoginReq {
    @SerializedName("udid")
    private String udid;
    @SerializedName("type")
    private int type;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("plat")
    private int plat;

    public LoginReq(String udid, int type, String openId, String accessToken, int plat) {
        this.udid = udid;
        this.type = type;
        this.openId = openId;
        this.accessToken = accessToken;
        this.plat = plat;
    }
}
