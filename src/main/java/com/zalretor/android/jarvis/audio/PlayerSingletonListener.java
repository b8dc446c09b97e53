/*
 * Stands between the player and the current PlayStateListener. Each callback updates cached flags
 * or the video size, then forwards the event if a listener is set. The cache lets loadPlayState
 * replay the size and the latest status to a listener attached later, and clearState wipes it for
 * a new source. onPlay, onError and onComplete also write the singleton's currentState.
 */
package com.zalretor.android.jarvis.audio;

public class PlayerSingletonListener implements PlayStateListener {

    private PlayStateListener currentListener;

    private boolean isError;
    private boolean isBuffering;
    private boolean isPlaying;

    private int width;
    private int height;
    private boolean onVideoSizeChanged;

    public void setCurrentListener(PlayStateListener currentListener) {
        this.currentListener = currentListener;
    }

    /**
     * With true it also sends onBuffer right away; PlayerSingleton passes false.
     */
    public void clearState(boolean pendingBuffering) {
        isError = false;
        isBuffering = false;
        isPlaying = false;
        width = 0;
        height = 0;
        onVideoSizeChanged = false;
        onVideoSizeChanged = false;
        if (pendingBuffering) {
            onBuffer();
        }
    }

    public void loadPlayState() {

        if (onVideoSizeChanged) {
            onVideoSizeChanged(width, height);
        }

        // Only one status is replayed, in order error, buffering, playing. Example: with isError
        // and isPlaying both set, only onError is sent.
        if (isError) {
            onError();
        } else if (isBuffering) {
            onBuffer();
        } else if (isPlaying) {
            onPlay();
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        this.onVideoSizeChanged = true;
        if (currentListener != null)
            currentListener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onPlay() {
        // Clears buffering but not isError; only clearState resets that.
        this.isBuffering = false;
        this.isPlaying = true;

        PlayerSingleton.getInstance().setCurrentState(PlayerSingleton.AUDIO_STATE_PLAY);

        if (currentListener != null)
            currentListener.onPlay();
    }

    @Override
    public void onBuffer() {
        this.isBuffering = true;
        if (currentListener != null)
            currentListener.onBuffer();
    }

    @Override
    public boolean onError() {
        PlayerSingleton.getInstance().setCurrentState(PlayerSingleton.AUDIO_STATE_IDLE);

        this.isError = true;
        // With no listener the error counts as unhandled, and PlayerSingleton returns false to the
        // player.
        if (currentListener != null)
            return currentListener.onError();
        else
            return false;
    }

    @Override
    public void onComplete() {
        PlayerSingleton.getInstance().setCurrentState(PlayerSingleton.AUDIO_STATE_IDLE);
        if (currentListener != null)
            currentListener.onComplete();
    }

    @Override
    public void onSeekComplete(long currentPosition) {
        if (currentListener != null) {
            currentListener.onSeekComplete(currentPosition);
        }
    }
}
