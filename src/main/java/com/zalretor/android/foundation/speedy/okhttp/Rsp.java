package com.zalretor.android.foundation.speedy.okhttp;

import com.google.gson.annotations.SerializedName;

/**
 * The fields every answer of the server carries: code ("A0000" is success), msg and the server
 * time in seconds.
 */
public class Rsp {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("time")
    public long time;
}
