package com.zalretor.live.network.entity;

import java.util.List;

public class LiveResultResponse {

    private long uid;
    private String nick_name;
    private String user_icon;
    private String cover_image_url;
    private long duration;
    private long popularity;
    private int is_follow;
    private List<RoomListResp.ShowsBean> shows;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public String getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPopularity() {
        return popularity;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public List<RoomListResp.ShowsBean> getShows() {
        return shows;
    }

    public void setShows(List<RoomListResp.ShowsBean> shows) {
        this.shows = shows;
    }
}
