package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class ChatWelcomedCommand implements Serializable {
    private long t_uid;
    private String nick_name;
    private String user_icon;

    public long getT_uid() {
        return t_uid;
    }

    public void setT_uid(long t_uid) {
        this.t_uid = t_uid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }
}
