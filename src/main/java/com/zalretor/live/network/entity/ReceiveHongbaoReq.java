package com.zalretor.live.network.entity;

public class ReceiveHongbaoReq {


    public ReceiveHongbaoReq() {
    }

    public ReceiveHongbaoReq(long activity_id, int type) {
        this.activity_id = activity_id;
        this.type = type;
    }

    private long activity_id;
    private int type;

    public long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(long activity_id) {
        this.activity_id = activity_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
