package com.zalretor.live.network.entity.score;

public class RoomScoreResponse {

    private String text;
    private long contribute;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getContribute() {
        return contribute;
    }

    public void setContribute(long contribute) {
        this.contribute = contribute;
    }
}
