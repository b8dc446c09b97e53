package com.zalretor.comment.bean;

/**
 * A new comment on a video: a top-level one (type 0), or (type 1) a reply to reply_to_uid's
 * comment reply_to in the thread of the top-level comment top_comment_id.
 */
public class FeedCommentAddReq {
    private long vid;
    private String content;
    private long reply_to;
    private long reply_to_uid;
    private long top_comment_id;
    private int type;

    public FeedCommentAddReq(long vid, String content) {
        this.vid = vid;
        this.content = content;
    }

    public FeedCommentAddReq(long vid, String content, long replyTo, long replyToUid, long topCommentId, int type) {
        this(vid, content);
        this.reply_to = replyTo;
        this.reply_to_uid = replyToUid;
        this.top_comment_id = topCommentId;
        this.type = type;
    }

    public String getContent() { return content; }
}
