package com.zalretor.live.network.entity;

public class AudienceListReq {


    public AudienceListReq() {
    }

    public AudienceListReq(long anchor_id, int page, int page_size) {
        this.anchor_id = anchor_id;
        this.page = page;
        this.page_size = page_size;
    }

    private long anchor_id;
    private int page;
    private int page_size;

    public long getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(long anchor_id) {
        this.anchor_id = anchor_id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }
}
