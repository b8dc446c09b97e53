package com.lorvidor.lazymelon.network.category;

import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

/** Body of the follow/unfollow bar (category) request. */
public class FollowCategoryReq extends NetworkReq {
    private int category_id;
    private boolean follow;

    public FollowCategoryReq(int categoryId, boolean follow) {
        this.category_id = categoryId;
        this.follow = follow;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", String.valueOf(category_id));
        map.put("follow", String.valueOf(follow));
        return map;
    }
}
