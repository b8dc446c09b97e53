package com.lorvidor.lazymelon.network.user;

import com.zalretor.android.lib.pip.req.NetworkReq;

/** Body of the follow/unfollow user request. */
public class FollowUserReq extends NetworkReq {
    private long user_id;
    private boolean follow;

    public FollowUserReq(long userId, boolean follow) {
        this.user_id = userId;
        this.follow = follow;
    }
}
