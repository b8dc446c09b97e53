package com.lorvidor.lazymelon.network.user;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for one user's flower figures (this week's rank and the total received).
 */
public class UserFlowerInfoReq {
    @SerializedName("uid")
    private long uid;

    public UserFlowerInfoReq(long uid) {
        this.uid = uid;
    }
}
