package com.zalretor.live.network.entity;

public class RoomListReq {


    public RoomListReq() {
    }

    public RoomListReq(int channel_id, int position, String tag, int count, int flag) {
        this.channel_id = channel_id;
        this.position = position;
        this.tag = tag;
        this.count = count;
        this.flag = flag;
    }

    private int channel_id;
    private int position;
    private String tag;
    private int count;
    private int flag;

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
