package com.zalretor.live.network.entity.audio;

public class Audio {
}
