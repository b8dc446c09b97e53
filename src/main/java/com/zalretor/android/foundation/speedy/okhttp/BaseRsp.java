package com.zalretor.android.foundation.speedy.okhttp;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope Speedy reads: {"code": "A0000", "msg": "...", "time": 1500000000, "data": "..."}.
 * data is a string: the payload's JSON text, or its encrypted form that ApiCrypto decrypts.
 */
public class BaseRsp extends Rsp {
    @SerializedName("data")
    public String data;
}
