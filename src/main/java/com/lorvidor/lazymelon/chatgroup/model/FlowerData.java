package com.lorvidor.lazymelon.chatgroup.model;


public class FlowerData {
    private int got_like_num;

    public int getGot_like_num() {
        return got_like_num;
    }

    public void setGot_like_num(int got_like_num) {
        this.got_like_num = got_like_num;
    }
}
