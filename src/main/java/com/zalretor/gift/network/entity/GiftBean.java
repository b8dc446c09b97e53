package com.zalretor.gift.network.entity;

/**
 * One gift as it is shown in a live room: who sent it, to whom, which gift and how many, and how
 * it plays (play_type 1 in the banner slots, 2 as a full-screen effect).
 */
public class GiftBean {

    private long gfid;
    private String gname;
    private int gcnt;
    private String icon;
    private int price;
    private String resource;
    private String resource_md5;
    private int play_type;
    private int only_effect;
    private long userId;
    private String userName;
    private String userAvatar;
    private long receiver_id;
    private String receiver_nickname;
    private long showTs;
    private long sortNum;
    private boolean addCnt;

    public long getGfid() {
        return gfid;
    }

    public void setGfid(long gfid) {
        this.gfid = gfid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public int getGcnt() {
        return gcnt;
    }

    public void setGcnt(int gcnt) {
        this.gcnt = gcnt;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getResource_md5() {
        return resource_md5;
    }

    public void setResource_md5(String resource_md5) {
        this.resource_md5 = resource_md5;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public int getOnly_effect() {
        return only_effect;
    }

    public void setOnly_effect(int only_effect) {
        this.only_effect = only_effect;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(long receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getReceiver_nickname() {
        return receiver_nickname;
    }

    public void setReceiver_nickname(String receiver_nickname) {
        this.receiver_nickname = receiver_nickname;
    }

    public long getShowTs() {
        return showTs;
    }

    public void setShowTs(long showTs) {
        this.showTs = showTs;
    }

    public long getSortNum() {
        return sortNum;
    }

    public void setSortNum(long sortNum) {
        this.sortNum = sortNum;
    }

    public boolean isAddCnt() {
        return addCnt;
    }

    public void setAddCnt(boolean addCnt) {
        this.addCnt = addCnt;
    }
}
