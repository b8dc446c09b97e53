package com.zalretor.android.jarvis.audio;

/**
 * What the game's audio player reports while it plays a clip.
 */
public interface PlayStateListener {
    void onPlay();

    void onBuffer();

    void onVideoSizeChanged(int width, int height);

    void onSeekComplete(long currentPosition);

    /**
     * @return whether the error was handled
     */
    boolean onError();

    void onComplete();
}
