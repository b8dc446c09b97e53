package com.zalretor.live.network.entity;

public class LotteryResp {

    private long room_id;

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }
}
