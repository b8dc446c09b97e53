package com.zalretor.live.network.entity;

import com.zalretor.live.network.entity.user.LevelBean;
import java.util.List;

public class RoomAudienceResponse {

    private long audience_count;
    private long popularity;
    private List<Audiences> audiences;

    public long getAudience_count() {
        return audience_count;
    }

    public void setAudience_count(long audience_count) {
        this.audience_count = audience_count;
    }

    public long getPopularity() {
        return popularity;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    public List<Audiences> getAudiences() {
        return audiences;
    }

    public void setAudiences(List<Audiences> audiences) {
        this.audiences = audiences;
    }

    public static class Audiences {
        private long audience_id;
        private String nick_name;
        private String user_icon;
        private int is_follow;
        private int is_ban_speak;
        private long score;
        private LevelBean level;

        public long getAudience_id() {
            return audience_id;
        }

        public void setAudience_id(long audience_id) {
            this.audience_id = audience_id;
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

        public int getIs_ban_speak() {
            return is_ban_speak;
        }

        public void setIs_ban_speak(int is_ban_speak) {
            this.is_ban_speak = is_ban_speak;
        }

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public LevelBean getLevel() {
            return level;
        }

        public void setLevel(LevelBean level) {
            this.level = level;
        }
    }
}
