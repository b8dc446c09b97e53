package com.zalretor.comment.eventbus;

import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.comment.bean.FeedReplyComment;

/**
 * From a comment's reply page to the comment sheet: the top-level comment at pos was liked
 * (LIKE), or a reply was posted (SUBCOMMENT, commentData).
 */
public class SubmitCommentEvent {
    public enum Type {LIKE, SUBCOMMENT}

    public Type type;
    public int pos;
    public FeedReplyComment comment;
    public CommentData commentData;

    public SubmitCommentEvent(Type type, int pos, FeedReplyComment comment) {
        this.type = type;
        this.pos = pos;
        this.comment = comment;
    }

    public SubmitCommentEvent(Type type, FeedReplyComment comment, CommentData commentData) {
        this.type = type;
        this.comment = comment;
        this.commentData = commentData;
    }
}
