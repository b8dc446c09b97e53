package com.lorvidor.lazymelon.network.news;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a page of the user's own videos after the cursor vid (null: the first page).
 */
public class MyProductionReq {
    @SerializedName("count")
    private int count;
    @SerializedName("last_vid")
    private Long lastVid;

    public MyProductionReq(int count, Long lastVid) {
        this.count = count;
        this.lastVid = lastVid;
    }
}
