package com.zalretor.comment.eventbus;

/**
 * Joining a chat group failed, with the cause.
 */
public class ChatGroupJoinFailEvent {
    private final Exception e;

    public ChatGroupJoinFailEvent(Exception e) {
        this.e = e;
    }

    public Exception getE() {
        return e;
    }
}
