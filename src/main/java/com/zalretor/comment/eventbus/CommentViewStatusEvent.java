/*
 * Carries a single public isShow flag supplied through the constructor.
 */
package com.zalretor.comment.eventbus;

public class CommentViewStatusEvent {
    public boolean isShow;

    public CommentViewStatusEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
