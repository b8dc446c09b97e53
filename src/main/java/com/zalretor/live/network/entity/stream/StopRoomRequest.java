package com.zalretor.live.network.entity.stream;

/** Ends a broadcast. */
public class StopRoomRequest {

    private long show_id;

    public StopRoomRequest(long show_id) {
        this.show_id = show_id;
    }
}
