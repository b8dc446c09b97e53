package com.zalretor.live.network.entity.score;

import com.zalretor.live.network.entity.user.LevelBean;

public class Rank {

    private long contribute;
    private int is_follow;
    private int is_ban_speak;
    private LevelBean level;
    private User user;

    public long getContribute() {
        return contribute;
    }

    public void setContribute(long contribute) {
        this.contribute = contribute;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_ban_speak() {
        return is_ban_speak;
    }

    public void setIs_ban_speak(int is_ban_speak) {
        this.is_ban_speak = is_ban_speak;
    }

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class User {
        private long uid;
        private String nick_name;
        private String user_icon;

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
    }
}
