package com.lorvidor.lazymelon.network;

import com.google.gson.annotations.SerializedName;

/**
 * Follows (is_follow true) or unfollows a user.
 */
public class FollowRequest {
    @SerializedName("focus_uid")
    private long focusUid;
    @SerializedName("is_follow")
    private boolean isFollow;

    public FollowRequest(long focusUid, boolean isFollow) {
        this.focusUid = focusUid;
        this.isFollow = isFollow;
    }
}
