package com.zalretor.android.jarvis.audio;

/**
 * A listener for a clip whose playing nobody follows.
 */
public class IdlePlayStateListener implements PlayStateListener {
    @Override
    public void onPlay() {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onSeekComplete(long currentPosition) {
    }

    @Override
    public boolean onError() {
        return false;
    }

    @Override
    public void onComplete() {
    }
}
