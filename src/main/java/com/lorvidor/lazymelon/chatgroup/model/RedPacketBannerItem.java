package com.lorvidor.lazymelon.chatgroup.model;


public class RedPacketBannerItem {
    private int got_number;
    private com.lorvidor.lazymelon.chatgroup.ChatUserBean user_info;

    public int getGot_number() {
        return got_number;
    }

    public void setGot_number(int got_number) {
        this.got_number = got_number;
    }

    public com.lorvidor.lazymelon.chatgroup.ChatUserBean getUser_info() {
        return user_info;
    }

    public void setUser_info(com.lorvidor.lazymelon.chatgroup.ChatUserBean user_info) {
        this.user_info = user_info;
    }
}
