package com.lorvidor.lazymelon.chatgroup.model;


public class UserFollowRsp {
    private int follow_status;

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }
}
