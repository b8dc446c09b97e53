/*
 * Player contract used by VideoPlayerManager: set a source and surface, prepare, control playback,
 * report the requested and played URLs, then release.
 */
package com.zalretor.live.player;

import android.view.Surface;

public interface VideoPlayer {

    void prepare();

    void setSurface(Surface surface);

    void setCallback(PlayerCallback callback);

    void playNow(String url);

    void setSource(String playUrl, int scalingMode, int bufferSec, boolean autoPlay);

    void setMute(boolean mute);

    void pause();

    void resume(boolean mute);

    void stop();

    int getRenderingState();

    void redraw();

    boolean isPaused();

    String getRequestUrl();

    String getPlayUrl();

    void release();
}
