package com.lorvidor.uhplayer;

import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * Where a player draws: MediaPlayerController binds the player to a target before it prepares.
 */
public final class DisplayTargets {

    public interface DisplayTarget {
        /** Binds the player to this target; false when the target has nothing to draw on. */
        boolean bindPlayer(IMediaPlayer player);
    }

    private DisplayTargets() {
    }

    /** A SurfaceView's holder; a holder whose surface is gone binds nothing. */
    public static DisplayTarget of(final SurfaceHolder holder) {
        return new DisplayTarget() {
            @Override
            public boolean bindPlayer(IMediaPlayer player) {
                if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
                    player.setDisplay(null);
                    return false;
                }
                player.setDisplay(holder);
                return true;
            }
        };
    }
}
