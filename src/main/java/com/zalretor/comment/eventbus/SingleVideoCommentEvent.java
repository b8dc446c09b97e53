package com.zalretor.comment.eventbus;

import com.zalretor.android.lib.core.base.param.CommentData;

/**
 * A comment posted from the sheet opened over the my-video page.
 */
public class SingleVideoCommentEvent {
    public CommentData commentData;

    public SingleVideoCommentEvent(CommentData commentData) {
        this.commentData = commentData;
    }
}
