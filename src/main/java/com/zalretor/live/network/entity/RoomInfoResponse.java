package com.zalretor.live.network.entity;

public class RoomInfoResponse {

    private RoomResponse room;

    public RoomResponse getRoom() {
        return room;
    }

    public void setRoom(RoomResponse room) {
        this.room = room;
    }
}
