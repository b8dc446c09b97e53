package com.lorvidor.lazymelon.chatgroup;

import java.io.Serializable;

public class ChatUserBean implements Serializable {
    private long uid;
    private String user_id;
    private String nick_name;
    private String user_icon;
    private String city;
    private int is_alived;
    private int is_author;
    private int is_original;
    private long admin_flower_count;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getIs_alived() {
        return is_alived;
    }

    public void setIs_alived(int is_alived) {
        this.is_alived = is_alived;
    }

    public int getIs_author() {
        return is_author;
    }

    public void setIs_author(int is_author) {
        this.is_author = is_author;
    }

    public int getIs_original() {
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public long getAdmin_flower_count() {
        return admin_flower_count;
    }

    public void setAdmin_flower_count(long admin_flower_count) {
        this.admin_flower_count = admin_flower_count;
    }
}
