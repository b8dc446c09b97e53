package com.zalretor.comment.eventbus;

/**
 * A comment was deleted on the reply page: the top-level comment itself (isMainComment), or its
 * reply subCommentId.
 */
public class DeleteCommentEvent {
    public long mainCommentId;
    public long subCommentId;
    public boolean isMainComment;

    public DeleteCommentEvent(long mainCommentId, long subCommentId, boolean isMainComment) {
        this.mainCommentId = mainCommentId;
        this.subCommentId = subCommentId;
        this.isMainComment = isMainComment;
    }
}
