package com.zalretor.live.network.entity;

public class AppStateReq {
    private long show_id;
    private int app_state;

    public AppStateReq(long showId, int appState) {
        this.show_id = showId;
        this.app_state = appState;
    }
}
