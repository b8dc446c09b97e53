package com.zalretor.live.network.entity.user;

public class LevelBean {

    private int val;
    private long cur_experience;
    private long up_experience;

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }

    public long getCur_experience() {
        return cur_experience;
    }

    public void setCur_experience(long cur_experience) {
        this.cur_experience = cur_experience;
    }

    public long getUp_experience() {
        return up_experience;
    }

    public void setUp_experience(long up_experience) {
        this.up_experience = up_experience;
    }
}
