package com.zalretor.live.network.entity.audio;

public class DanmuAudioRequest {


    public DanmuAudioRequest() {
    }

    public DanmuAudioRequest(long room_id, String text, String uri, int duration, String md5) {
        this.room_id = room_id;
        this.text = text;
        this.uri = uri;
        this.duration = duration;
        this.md5 = md5;
    }

    private long room_id;
    private String text;
    private String uri;
    private int duration;
    private String md5;

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
