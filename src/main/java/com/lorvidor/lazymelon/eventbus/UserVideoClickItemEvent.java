package com.lorvidor.lazymelon.eventbus;

/**
 * A tap in a user's video list: on a video (with its position), on the load-more row, or on the
 * log-in prompt.
 */
public class UserVideoClickItemEvent {
    public enum Type { click, loadmore, login, finish }

    private final Type type;
    public final int position;

    public UserVideoClickItemEvent(Type type, int position) {
        this.type = type;
        this.position = position;
    }

    public Type getType() {
        return type;
    }
}
