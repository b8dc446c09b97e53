package com.zalretor.live.network.entity.score;

public class RoomRankRequest {


    public RoomRankRequest() {
    }

    public RoomRankRequest(String type, long room_id, long show_id, int page, int page_size) {
        this.type = type;
        this.room_id = room_id;
        this.show_id = show_id;
        this.page = page;
        this.page_size = page_size;
    }

    private String type;
    private long room_id;
    private long show_id;
    private int page;
    private int page_size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public long getShow_id() {
        return show_id;
    }

    public void setShow_id(long show_id) {
        this.show_id = show_id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }
}
