package com.zalretor.square.network.entity;

/**
 * The server's like state of a post after a like or dislike, with its like count.
 */
public class LikeResp {
    private int  liked;
    private long digg_num;

    public int getLiked() {
        return liked;
    }

    public long getDigg_num() {
        return digg_num;
    }
}
