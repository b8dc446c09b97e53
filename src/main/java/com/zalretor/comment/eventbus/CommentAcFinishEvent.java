package com.zalretor.comment.eventbus;

/**
 * The comment sheet is to close.
 */
public class CommentAcFinishEvent {
}
