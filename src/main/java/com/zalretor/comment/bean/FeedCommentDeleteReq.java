package com.zalretor.comment.bean;

/**
 * The comments to delete, by id.
 */
public class FeedCommentDeleteReq {
    private Long[] comment_ids;

    public FeedCommentDeleteReq(Long[] commentIds) {
        this.comment_ids = commentIds;
    }
}
