package com.zalretor.android.lib.pip.req.login.phone;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a verification code by SMS to a phone number.
 */
public class CodeReq {
    @SerializedName("udid")
    private String udid;
    @SerializedName("phone")
    private String phone;
    @SerializedName("sign")
    private String sign;

    public CodeReq(String udid, String phone, String sign) {
        this.udid = udid;
        this.phone = phone;
        this.sign = sign;
    }
}
