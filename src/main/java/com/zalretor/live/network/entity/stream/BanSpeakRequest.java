package com.zalretor.live.network.entity.stream;

public class BanSpeakRequest {
}
