package com.zalretor.live.network.entity;

public class RoomResponse extends CommonRoomBean {

    private int room_state;
    private String pull_360_stream_url;
    private long popularity;
    private String share_url;
    private String share_title;
    private String share_content;

    public String getPull_360_stream_url() {
        return pull_360_stream_url;
    }

    public void setPull_360_stream_url(String pull_360_stream_url) {
        this.pull_360_stream_url = pull_360_stream_url;
    }

    public long getPopularity() {
        return popularity;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public int getRoom_state() {
        return room_state;
    }
}
