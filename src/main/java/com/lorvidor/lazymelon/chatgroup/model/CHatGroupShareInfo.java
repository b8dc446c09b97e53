package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class CHatGroupShareInfo implements Serializable {
    private String share_url;
    private String share_icon;
    private String share_friend_title;
    private String share_friend_desc;
    private String share_friend_circle_desc;
    private String share_audio_url;
    private String share_autio_friend_desc;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(String share_icon) {
        this.share_icon = share_icon;
    }

    public String getShare_friend_title() {
        return share_friend_title;
    }

    public void setShare_friend_title(String share_friend_title) {
        this.share_friend_title = share_friend_title;
    }

    public String getShare_friend_desc() {
        return share_friend_desc;
    }

    public void setShare_friend_desc(String share_friend_desc) {
        this.share_friend_desc = share_friend_desc;
    }

    public String getShare_friend_circle_desc() {
        return share_friend_circle_desc;
    }

    public void setShare_friend_circle_desc(String share_friend_circle_desc) {
        this.share_friend_circle_desc = share_friend_circle_desc;
    }

    public String getShare_audio_url() {
        return share_audio_url;
    }

    public void setShare_audio_url(String share_audio_url) {
        this.share_audio_url = share_audio_url;
    }

    public String getShare_autio_friend_desc() {
        return share_autio_friend_desc;
    }

    public void setShare_autio_friend_desc(String share_autio_friend_desc) {
        this.share_autio_friend_desc = share_autio_friend_desc;
    }
}
