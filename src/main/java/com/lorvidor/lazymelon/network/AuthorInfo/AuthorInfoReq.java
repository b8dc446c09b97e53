package com.lorvidor.lazymelon.network.AuthorInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for one user's profile by uid.
 */
public class AuthorInfoReq {
    @SerializedName("uid")
    private long uid;

    public AuthorInfoReq(long uid) {
        this.uid = uid;
    }

    @SerializedName("group_id")
    private String group_id;

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
