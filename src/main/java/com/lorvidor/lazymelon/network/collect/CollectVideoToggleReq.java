package com.lorvidor.lazymelon.network.collect;

import com.google.gson.annotations.SerializedName;

/**
 * Sets a video's favourite (like) state (api/favorite/toggle/): favorite is the state it takes.
 */
public class CollectVideoToggleReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("favorite")
    private boolean favorite;

    public CollectVideoToggleReq(long vid, boolean favorite) {
        this.vid = vid;
        this.favorite = favorite;
    }
}
