package com.zalretor.android.lib.pip.req.login.phone;

import com.google.gson.annotations.SerializedName;

/**
 * Logs in with a phone number and its verification code; with an open id it binds the phone to
 * that WeChat account.
 */
public class PhoneLoginReq {
    @SerializedName("udid")
    private String udid;
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;
    @SerializedName("open_id")
    private String openId;

    public PhoneLoginReq(String udid, String phone, String code) {
        this(udid, phone, code, null);
    }

    public PhoneLoginReq(String udid, String phone, String code, String openId) {
        this.udid = udid;
        this.phone = phone;
        this.code = code;
        this.openId = openId;
    }
}
