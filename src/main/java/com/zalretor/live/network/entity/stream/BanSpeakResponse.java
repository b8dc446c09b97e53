/*
 * Response entity that holds a single user id and exposes it read-only through a getter.
 */
package com.zalretor.live.network.entity.stream;

public class BanSpeakResponse {

    public BanSpeakResponse() {
        this.user_id = user_id;
    }

    private long user_id;

    public long getUser_id() {
        return user_id;
    }
}
