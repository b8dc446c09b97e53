package com.zalretor.square.network.entity;

import java.util.List;

/**
 * A page of square posts: the posts, has_more (1 while more pages follow) and the id of the last
 * post, which the next request sends as its cursor.
 */
public class SquareListResp {
    private List<ListBean> list;
    private int            has_more;
    private long           last_post_id;

    public List<ListBean> getList() {
        return list;
    }

    public int getHas_more() {
        return has_more;
    }

    public long getLast_post_id() {
        return last_post_id;
    }
}
