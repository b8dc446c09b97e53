/*
 * Ties one VoiceView to the shared AudioPlayer: play starts the url and switches the view to
 * playing. stop, which also runs on completion, pauses the view, restores the duration given to
 * play and stops the player. Of the player callbacks, only onDuration and onComplete act.
 */
package com.zalretor.square.presenter.impl;

import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.view.VoiceView;

public class VoicePlaybackListener implements AudioPlayerListener {
    private VoiceView voiceView;
    private boolean playing;
    private int duration;

    public VoicePlaybackListener(VoiceView view) {
        this.voiceView = view;
    }

    public void play(String url, int duration) {
        this.playing = true;
        this.voiceView.play();
        setDuration(duration);
        // Any clip still held by the shared player is released before this one starts.
        AudioPlayer.getInstance().release();
        AudioPlayer.getInstance().play(url, duration, this);
    }

    public void stop() {
        this.playing = false;
        this.voiceView.pause();
        // Restores the duration given to play, replacing any value onDuration set during playback.
        this.voiceView.setDuration(duration);
        AudioPlayer.getInstance().stop();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void onDuration(int duration) {
        this.voiceView.setDuration(duration);
    }

    @Override
    public void onComplete() {
        stop();
    }

    @Override
    public void onSeekComplete(long seekPosition) {

    }

    @Override
    public boolean onError() {
        return false;
    }

    @Override
    public void onBuffer() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

}
