package com.zalretor.comment.bean;

/**
 * One page of the replies to a top-level comment: count replies after start_id.
 */
public class FeedReplyCommentQueryReq {
    private long vid;
    private long comment_id;
    private int count;
    private long start_id;

    public FeedReplyCommentQueryReq(long vid, long commentId, int count, long startId) {
        this.vid = vid;
        this.comment_id = commentId;
        this.count = count;
        this.start_id = startId;
    }
}
