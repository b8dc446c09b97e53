/*
 * Sits between AudioPlayer and the caller's AudioPlayerListener. As events pass, it records
 * buffering, playing, error and the last video size, then forwards each event to the current
 * listener when one is set. restoreState replays the recorded state, so a listener attached later
 * for the same source learns where playback stands; reset clears the state for a new source.
 */
package com.lorvidor.lazymelon.player;

/**
 * 中间代理，统一播放状态的逻辑归口，再通知外界
 */
public class PlayerCallbackProxy implements AudioPlayerListener {

    /**
     * May be null; every forward checks it first.
     */
    private AudioPlayerListener listener;

    private boolean buffering;
    private boolean playing;

    private boolean sizeKnown;
    private int videoWidth;
    private int videoHeight;
    private boolean error;

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public AudioPlayerListener getListener() {
        return listener;
    }

    /**
     * notify=true also sends onBuffer, which leaves buffering true. AudioPlayer passes false.
     */
    public void reset(boolean notify) {
        this.error = false;
        this.buffering = false;
        this.playing = false;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.sizeKnown = false;

        this.sizeKnown = false;

        if (notify) {
            onBuffer();
        }
    }

    /**
     * Size is replayed first, then exactly one of error, buffering or playing, in that priority.
     * Example: after onPlay then onBuffer, both flags are true and only onBuffer is replayed.
     */
    public void restoreState() {
        if (sizeKnown) {
            onVideoSizeChanged(this.videoWidth, this.videoHeight);
        }

        if (error) {
            onError();
        } else if (buffering) {
            onBuffer();
        } else if (playing){
            onPlay();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        sizeKnown = true;
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onPlay() {
        // Clears buffering, so restoreState reports playing afterwards.
        buffering = false;
        playing = true;
        if (listener != null) {
            listener.onPlay();
        }
    }

    @Override
    public void onBuffer() {
        // Does not clear playing; buffering takes precedence in restoreState.
        buffering = true;
        if (listener != null) {
            listener.onBuffer();
        }
    }

    @Override
    public boolean onError() {
        // error stays set until reset. The method returns false when there is no listener.
        error = true;
        return listener != null && listener.onError();
    }

    @Override
    public void onComplete() {
        // Completion, seek, duration and release events are forwarded without being recorded.
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onSeekComplete(long pos) {
        if (listener != null) {
            listener.onSeekComplete(pos);
        }
    }

    @Override
    public void onDuration(int sec) {
        if (listener != null) {
            listener.onDuration(sec);
        }
    }

    @Override
    public void onRelease() {
        if (listener != null) {
            listener.onRelease();
        }
    }
}
