package com.zalretor.live.network.entity;

public class RoomInfoReq {


    public RoomInfoReq() {
    }

    public RoomInfoReq(long show_id) {
        this.show_id = show_id;
    }

    private long show_id;

    public long getShow_id() {
        return show_id;
    }

    public void setShow_id(long show_id) {
        this.show_id = show_id;
    }
}
