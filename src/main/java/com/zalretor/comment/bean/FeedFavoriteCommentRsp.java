package com.zalretor.comment.bean;

/**
 * A comment's like state and count after a like or unlike.
 */
public class FeedFavoriteCommentRsp {
    private long comment_id;
    private boolean is_favorite;
    private int digg_num;

    public long getComment_id() { return comment_id; }
    public boolean isIs_favorite() { return is_favorite; }
    public int getDigg_num() { return digg_num; }
}
