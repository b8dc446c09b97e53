package com.zalretor.live.network.entity;

import java.io.Serializable;

public class CommonRoomBean implements Serializable {

    private long room_id;
    private long show_id;
    private long impression_id;
    private String cover_img;
    private String pull_stream_url;
    private int need_cut;
    private int video_encode_gop;
    private int cdn;
    private Anchor anchor;

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public long getShow_id() {
        return show_id;
    }

    public void setShow_id(long show_id) {
        this.show_id = show_id;
    }

    public long getImpression_id() {
        return impression_id;
    }

    public void setImpression_id(long impression_id) {
        this.impression_id = impression_id;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getPull_stream_url() {
        return pull_stream_url;
    }

    public void setPull_stream_url(String pull_stream_url) {
        this.pull_stream_url = pull_stream_url;
    }

    public int getNeed_cut() {
        return need_cut;
    }

    public void setNeed_cut(int need_cut) {
        this.need_cut = need_cut;
    }

    public int getVideo_encode_gop() {
        return video_encode_gop;
    }

    public void setVideo_encode_gop(int video_encode_gop) {
        this.video_encode_gop = video_encode_gop;
    }

    public int getCdn() {
        return cdn;
    }

    public void setCdn(int cdn) {
        this.cdn = cdn;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public static class Anchor implements Serializable {
        private long uid;
        private String nick_name;
        private String user_icon;
        private int is_follow;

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

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }
    }
}
