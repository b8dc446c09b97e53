/*
 * Follows one SquareItem's audio playback on the shared AudioPlayer and reports how much was
 * played. play releases the player, starts the id with this tracker as listener, sets the owner's
 * state to 2 and registers the owner's holder as pending with its controller. Player callbacks
 * feed back: onDuration stores the total length and passes it to the owner, onComplete marks
 * completion before stopping and detaching, and onError releases without reporting. release can
 * report a square_audio_over event built from the owner's log params, then copies position into
 * duration and stops the player if the owner is in state 5, 2 or 3.
 */
package com.zalretor.square.ui.adapter.controller;

import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.zalretor.square.ui.adapter.item.SquareItem;

import java.util.Map;

/**
 * 音频播放跟踪，计算播放时长并上报
 */

public class PlayTracker implements AudioPlayerListener {

    private int duration;
    private SquareItem owner;
    private boolean started;
    private int position;
    /**
     * Set to 1 only by onComplete and cleared to 0 on each play and release; reportDuration uses
     * it to choose the complete branch.
     */
    private int completeFlag;


    public PlayTracker(SquareItem item) {
        owner = item;
    }

    public void play(String id) {
        play(id, 0);
    }

    public void play(String id, int dur) {
        completeFlag = 0;

        // Both start at dur; onDuration later overwrites duration, and reportDuration takes
        // position minus duration as the played time.
        duration = dur;
        position = dur;

        started = true;
        // Releasing the shared singleton first means any new play replaces whatever it was
        // playing.
        AudioPlayer.getInstance().release();
        AudioPlayer.getInstance().play(id, dur, this);
        notifyState(2);

        owner.getController().setPendingCell(owner.getHolder());

    }

    private void notifyState(int state) {
        owner.setState(state);
    }

    public void stop() {

        release(true);
    }

    public void release(boolean stop) {
        if (stop) {
            reportDuration();
        }
        syncPosition();
        // The shared player is stopped only when the owner's state is 5, 2 or 3; notifyState(2) in
        // play puts the owner in one of these.
        if (owner.getState() == 5 || owner.getState()==2 || owner.getState()==3){
            AudioPlayer.getInstance().stop();
        }
        completeFlag = 0;
    }

    private void reportDuration() {
        Map<String, Object> params = owner.getLogParams();

        if (params == null) {
            return;
        }
        // When not complete, for example position 200 and duration 50 give playedDuration 150 and playCount
        // round(75)/100 = 0.75. When complete, playCount is 1 and playedDuration is position. Nothing is reported
        // when both are at most zero.
        double playCount = 0;
        int playedDuration = 0;
        if (completeFlag == 1) {
            playCount = completeFlag;
            playedDuration = position;
        } else {
            playedDuration = position - duration;
            playCount = Math.round(((double) playedDuration / (double) position) * 100);
            playCount = playCount / 100;
        }
        if (playCount <= 0 && playedDuration <= 0) {
            return;
        }
        params.put("play_cnts", playCount);
        params.put("duration", playedDuration);

        LogReporter.getInstance().reportEvent("square_audio_over", "", params);
    }

    public int getDuration() {
        return this.duration;
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onRelease() {
        // The first onRelease after play only clears started; later ones call owner.onAttach.
        if (started) {
            started = false;
        } else {
            owner.onAttach();
        }
    }

    @Override
    public boolean onError() {
        // Errors release without reporting, since release(false) skips reportDuration.
        release(false);
        owner.onDetach();

        return false;
    }

    @Override
    public void onComplete() {
        completeFlag = 1;
        stop();
        owner.onDetach();
    }

    private void syncPosition() {
        duration = position;
    }

    @Override
    public void onDuration(int totalDuration) {
        duration = totalDuration;

        owner.setDuration(totalDuration);
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onSeekComplete(long pos) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }
}
