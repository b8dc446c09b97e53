package com.zalretor.comment.eventbus;

/**
 * A video's comment count changed: one comment added, or (isDelete) deleteNum comments gone with
 * the comment commentId.
 */
public class CommentNumEvent {
    public boolean isDelete;
    public long commentId;
    public int deleteNum;

    public CommentNumEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public CommentNumEvent(boolean isDelete, long commentId, int deleteNum) {
        this.isDelete = isDelete;
        this.commentId = commentId;
        this.deleteNum = deleteNum;
    }
}
