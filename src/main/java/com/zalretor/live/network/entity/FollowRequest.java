package com.zalretor.live.network.entity;

public class FollowRequest {


    public FollowRequest() {
    }

    public FollowRequest(long follow_id, boolean is_follow) {
        this.follow_id = follow_id;
        this.is_follow = is_follow ? 1 : 0;
    }

    private long follow_id;
    private int is_follow;

    public long getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(long follow_id) {
        this.follow_id = follow_id;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }
}
