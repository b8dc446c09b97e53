package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class RankData implements Serializable {
    private String uid;
    private String user_icon;
    private String crown;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getCrown() {
        return crown;
    }

    public void setCrown(String crown) {
        this.crown = crown;
    }
}
