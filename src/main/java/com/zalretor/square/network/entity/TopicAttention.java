package com.zalretor.square.network.entity;

/**
 * The follow state of a topic after joining or leaving it: 1 when followed.
 */
public class TopicAttention {
    private int is_follow;

    public int getIs_follow() {
        return is_follow;
    }
}
