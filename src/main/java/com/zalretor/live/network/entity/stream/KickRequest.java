package com.zalretor.live.network.entity.stream;

public class KickRequest {


    public KickRequest() {
    }

    public KickRequest(long user_id) {
        this.user_id = user_id;
    }

    private long user_id;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
