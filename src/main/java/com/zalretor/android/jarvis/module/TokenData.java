/*
 * Holds one token string mapped from the JSON key "token"; it is null when the key is absent.
 */
package com.zalretor.android.jarvis.module;

import com.google.gson.annotations.SerializedName;

public final class TokenData {

    @SerializedName("token")
    public String token;
}
