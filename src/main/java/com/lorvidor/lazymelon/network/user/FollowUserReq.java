package com.lorvidor.lazymelon.network.user;

import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

/** Body of the follow/unfollow user request. */
public class FollowUserReq extends NetworkReq {
    private long user_id;
    private boolean follow;

    public FollowUserReq(long userId, boolean follow) {
        this.user_id = userId;
        this.follow = follow;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(user_id));
        map.put("follow", String.valueOf(follow));
        return map;
    }
}
