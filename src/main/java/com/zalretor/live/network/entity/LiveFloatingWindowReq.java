package com.zalretor.live.network.entity;

public class LiveFloatingWindowReq {


    public LiveFloatingWindowReq() {
    }

    public LiveFloatingWindowReq(long room_id) {
        this.room_id = room_id;
    }

    private long room_id;

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }
}
