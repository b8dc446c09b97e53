package com.zalretor.live.network.entity.score;

public class RoomScoreRequest {


    public RoomScoreRequest() {
    }

    public RoomScoreRequest(long room_id, long show_id) {
        this.room_id = room_id;
        this.show_id = show_id;
    }

    private long room_id;
    private long show_id;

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
}
