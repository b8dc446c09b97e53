package com.zalretor.live.network.entity;

public class TopRoomAudienceReq {


    public TopRoomAudienceReq() {
    }

    public TopRoomAudienceReq(long room_id, int offset, int limit) {
        this.room_id = room_id;
        this.offset = offset;
        this.limit = limit;
    }

    private long room_id;
    private int offset;
    private int limit;

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
