package com.zalretor.live.network.entity;

public class BroadcastVoiceReq {
    private String content;

    public BroadcastVoiceReq(String content) {
        this.content = content;
    }
}
