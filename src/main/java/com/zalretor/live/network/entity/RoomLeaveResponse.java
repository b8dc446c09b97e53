package com.zalretor.live.network.entity;

import com.zalretor.gift.network.entity.Gift;

public class RoomLeaveResponse {

    private int room_state;
    private Gift outer_gift;

    public int getRoom_state() {
        return room_state;
    }

    public void setRoom_state(int room_state) {
        this.room_state = room_state;
    }

    public Gift getOuter_gift() {
        return outer_gift;
    }

    public void setOuter_gift(Gift outer_gift) {
        this.outer_gift = outer_gift;
    }
}
