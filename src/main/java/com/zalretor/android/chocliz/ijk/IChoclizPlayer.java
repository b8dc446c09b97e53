package com.zalretor.android.chocliz.ijk;

/**
 * What a bullet-comment player hears from its media player, through ChoclizTransition.
 */
public interface IChoclizPlayer {
    void onPause();

    void onResume();

    void onPlay();

    boolean onError();

    void onBuffer();

    void onComplete();

    void onSeekComplete(long position);

    void onVideoSizeChanged(int width, int height);

    void onPrepared();
}
