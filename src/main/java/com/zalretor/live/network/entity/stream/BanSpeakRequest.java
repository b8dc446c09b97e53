package com.zalretor.live.network.entity.stream;

public class BanSpeakRequest {


    public BanSpeakRequest() {
    }

    public BanSpeakRequest(long user_id, int ban_state) {
        this.user_id = user_id;
        this.ban_state = ban_state;
    }

    private long user_id;
    private int ban_state;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getBan_state() {
        return ban_state;
    }

    public void setBan_state(int ban_state) {
        this.ban_state = ban_state;
    }
}
