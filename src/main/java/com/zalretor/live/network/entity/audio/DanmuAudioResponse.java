package com.zalretor.live.network.entity.audio;

public class DanmuAudioResponse {

    private Audio voice;

    public Audio getVoice() {
        return voice;
    }

    public void setVoice(Audio voice) {
        this.voice = voice;
    }
}
