package com.zalretor.live.network.entity.user;

public class LevelBean {

    private int val;
    private int cur_experience;
    private int up_experience;

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }

    public int getCur_experience() {
        return cur_experience;
    }

    public void setCur_experience(int cur_experience) {
        this.cur_experience = cur_experience;
    }

    public int getUp_experience() {
        return up_experience;
    }

    public void setUp_experience(int up_experience) {
        this.up_experience = up_experience;
    }
}
