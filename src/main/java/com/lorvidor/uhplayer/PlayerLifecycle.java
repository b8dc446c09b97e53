package com.lorvidor.uhplayer;

/**
 * Told by IjkVideoView when its drawing surface is created and destroyed.
 */
public interface PlayerLifecycle {
    void onSurfaceCreated();

    void onSurfaceDestroyed();
}
