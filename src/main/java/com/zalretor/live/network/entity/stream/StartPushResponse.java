package com.zalretor.live.network.entity.stream;

import com.zalretor.live.network.entity.RoomResponse;

/** The room a started broadcast opened, and its show id. */
public class StartPushResponse {

    private RoomResponse room;
    private long show_id;

    public RoomResponse getRoom() {
        return room;
    }

    public long getShow_id() {
        return show_id;
    }
}
