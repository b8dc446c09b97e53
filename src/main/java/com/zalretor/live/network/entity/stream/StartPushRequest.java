package com.zalretor.live.network.entity.stream;

/** Starts a broadcast: the encoder's GOP level and the push url the prestart gave. */
public class StartPushRequest {

    private int stream_level;
    private String push_stream_url;

    public StartPushRequest(int stream_level, String push_stream_url) {
        this.stream_level = stream_level;
        this.push_stream_url = push_stream_url;
    }
}
