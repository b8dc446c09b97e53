package com.lorvidor.lazymelon.chatgroup.model;


public class GroupLikeNum {
    private long like_num;

    public long getLike_num() {
        return like_num;
    }

    public void setLike_num(long like_num) {
        this.like_num = like_num;
    }
}
