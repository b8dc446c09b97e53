package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class RecommondUserInfoData implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** What the user gave in the edit-info pop: name, avatar, chosen tags and a voice greeting. */
    private String nick_name;
    private String user_icon;
    private java.util.List<String> tags;
    private String audio_url;

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public java.util.List<String> getTags() {
        return tags;
    }

    public String getAudio_url() {
        return audio_url;
    }
}
