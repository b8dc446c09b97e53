package com.zalretor.emoji.data;

import java.io.Serializable;

public class EmojiEntity implements Serializable {
    private String id;
    private String thumbnail_url;
    private String origin_url;
    private int origin_width;
    private int origin_height;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public int getOrigin_width() {
        return origin_width;
    }

    public void setOrigin_width(int origin_width) {
        this.origin_width = origin_width;
    }

    public int getOrigin_height() {
        return origin_height;
    }

    public void setOrigin_height(int origin_height) {
        this.origin_height = origin_height;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
