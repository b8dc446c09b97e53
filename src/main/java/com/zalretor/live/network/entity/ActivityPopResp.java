package com.zalretor.live.network.entity;

public class ActivityPopResp {

    private long activity_id;
    private int type;
    private Anchor anchor;
    private RoomInfo room_info;

    public long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(long activity_id) {
        this.activity_id = activity_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public RoomInfo getRoom_info() {
        return room_info;
    }

    public void setRoom_info(RoomInfo room_info) {
        this.room_info = room_info;
    }

    public static class Anchor {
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

    public static class RoomInfo {
        private long room_id;
        private long anchor_id;
        private long show_id;

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public long getAnchor_id() {
            return anchor_id;
        }

        public void setAnchor_id(long anchor_id) {
            this.anchor_id = anchor_id;
        }

        public long getShow_id() {
            return show_id;
        }

        public void setShow_id(long show_id) {
            this.show_id = show_id;
        }
    }
}
