package com.zalretor.live.network.entity;

public class AudienceInfoRequest {


    public AudienceInfoRequest() {
    }

    public AudienceInfoRequest(long user_id, int type) {
        this.user_id = user_id;
        this.type = type;
    }

    private long user_id;
    private int type;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
