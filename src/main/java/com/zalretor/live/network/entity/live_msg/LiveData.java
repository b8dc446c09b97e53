package com.zalretor.live.network.entity.live_msg;

import java.util.List;

/**
 * A live message as it reaches the room, with its comments, gifts and meta once parsed.
 */
public class LiveData {

    private long sid;
    private String type;
    private int isGlobal;
    private boolean hasMyGift;
    private List<PlainData> plainData;
    private List<Comment> comment;
    private List giftBean;
    private List meta;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public boolean isHasMyGift() {
        return hasMyGift;
    }

    public void setHasMyGift(boolean hasMyGift) {
        this.hasMyGift = hasMyGift;
    }

    public List<PlainData> getPlainData() {
        return plainData;
    }

    public void setPlainData(List<PlainData> plainData) {
        this.plainData = plainData;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public List getGiftBean() {
        return giftBean;
    }

    public void setGiftBean(List giftBean) {
        this.giftBean = giftBean;
    }

    public List getMeta() {
        return meta;
    }

    public void setMeta(List meta) {
        this.meta = meta;
    }
}
