package com.zalretor.comment.bean;

import java.util.List;

/**
 * A page of comments, the video's comment count, and the ids the first page pinned (sent back
 * as exclude with the later pages).
 */
public class FeedCommentQueryRsp {
    private List<FeedSubComment> comments;
    private int comment_count;
    private List<Long> exclude;

    public List<FeedSubComment> getComments() { return comments; }
    public int getComment_count() { return comment_count; }
    public List<Long> getExclude() { return exclude; }
}
