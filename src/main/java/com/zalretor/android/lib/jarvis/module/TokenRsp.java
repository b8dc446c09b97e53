/*
 * Rsp subclass adding Gson-mapped token and userId, both starting as empty strings.
 */
package com.zalretor.android.lib.jarvis.module;

import com.google.gson.annotations.SerializedName;

public final class TokenRsp extends Rsp {

    @SerializedName("token")
    public String token = "";
    @SerializedName("userId")
    public String userId = "";
}
