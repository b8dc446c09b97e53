package com.zalretor.comment.bean;

/**
 * One page of a video's comments: count comments after start_id, leaving out the ids in exclude
 * (those the first page pinned), page page_index of page_size.
 */
public class FeedCommentQueryReq {
    private long vid;
    private int count;
    private long start_id;
    private Long[] exclude;
    private int page_size;
    private int page_index;

    public FeedCommentQueryReq(long vid, int count, long startId, Long[] exclude, int pageSize, int pageIndex) {
        this.vid = vid;
        this.count = count;
        this.start_id = startId;
        this.exclude = exclude;
        this.page_size = pageSize;
        this.page_index = pageIndex;
    }
}
