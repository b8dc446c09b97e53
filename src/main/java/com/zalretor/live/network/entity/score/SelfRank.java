package com.zalretor.live.network.entity.score;

import com.zalretor.live.network.entity.user.LevelBean;

public class SelfRank {

    private int rank;
    private String contribute;
    private LevelBean level;
    private Rank.User user;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getContribute() {
        return contribute;
    }

    public void setContribute(String contribute) {
        this.contribute = contribute;
    }

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    public Rank.User getUser() {
        return user;
    }

    public void setUser(Rank.User user) {
        this.user = user;
    }
}
