package com.zalretor.live.network.entity.live_msg;

import com.zalretor.live.network.entity.user.LevelBean;

public class UserModel {

    private long uid;
    private String nickname;
    private String icon;
    private LevelBean level;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }
}
