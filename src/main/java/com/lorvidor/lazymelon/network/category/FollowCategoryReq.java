package com.lorvidor.lazymelon.network.category;

import com.zalretor.android.lib.pip.req.NetworkReq;

/** Body of the follow/unfollow bar (category) request. */
public class FollowCategoryReq extends NetworkReq {
    private int category_id;
    private boolean follow;

    public FollowCategoryReq(int categoryId, boolean follow) {
        this.category_id = categoryId;
        this.follow = follow;
    }
}
