package com.zalretor.live.network.entity.user;

public class UserLeveResponse {

    private LevelBean level;

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }
}
