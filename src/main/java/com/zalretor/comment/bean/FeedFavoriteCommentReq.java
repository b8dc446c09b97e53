package com.zalretor.comment.bean;

/**
 * Likes (favorite true) or unlikes a comment.
 */
public class FeedFavoriteCommentReq {
    private long comment_id;
    private boolean favorite;

    public FeedFavoriteCommentReq(long commentId, boolean favorite) {
        this.comment_id = commentId;
        this.favorite = favorite;
    }
}
