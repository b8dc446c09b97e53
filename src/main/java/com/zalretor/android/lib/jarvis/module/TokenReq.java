/*
 * Gson request body with userId, name and portraitUri, each starting as an empty string.
 */
package com.zalretor.android.lib.jarvis.module;

import com.google.gson.annotations.SerializedName;

public final class TokenReq {

    @SerializedName("userId")
    public String userId = "";
    @SerializedName("name")
    public String name = "";
    @SerializedName("portraitUri")
    public String portraitUri = "";
}
