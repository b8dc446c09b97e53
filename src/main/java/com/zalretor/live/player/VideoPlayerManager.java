/*
 * Holds the app-wide player in a lazily created singleton and routes calls to it; most calls do
 * nothing once the player has been released. setCallback attaches the callback to the player and
 * binds the callback's TextureView, so that each available surface texture is wrapped in a
 * Surface, handed to the player, and replaces the previous one. stopAndReport notifies the
 * callback, halts playback and logs a no-first-frame event when nothing rendered. release tears
 * everything down and clears the singleton, so the next getInstance builds a fresh player.
 */
package com.zalretor.live.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.zalretor.live.log.stream.LiveFrameLog;
import com.zalretor.live.utils.LiveLogReporter;

public class VideoPlayerManager {

    /**
     * Created on first getInstance; release sets it back to null.
     */
    private static VideoPlayerManager instance;
    private VideoPlayer player;
    private PlayerCallback callback;
    private TextureView textureView;
    /**
     * Surface currently given to the player; owned here and released when replaced or destroyed.
     */
    private Surface playerSurface;
    /**
     * Set through setSessionTimes and read only by the LiveFrameLog in stopAndReport.
     */
    private long sessionStartTime;
    private long sessionEndTime;

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    private VideoPlayerManager() {
        if (player == null) {
            player = new AliyunVideoPlayer();
        }
    }

    public void setSource(String playUrl, int scalingMode, int bufferSec, boolean autoPlay) {
        if (player != null) {
            player.setSource(playUrl, scalingMode, bufferSec, autoPlay);
        }
    }

    public void prepare() {
        if (player != null) {
            player.prepare();
        }
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMute(mute);
        }
    }

    public String getRequestUrl() {
        // Empty string once the player has been released.
        return player == null ? "" : player.getRequestUrl();
    }

    public void setCallback(PlayerCallback callback) {
        // The callback must return a non-null TextureView, because the listener is installed on
        // that view directly.
        this.callback = callback;
        if (player != null) {
            player.setCallback(callback);
        }
        bindSurfaceListener();
    }

    private void bindSurfaceListener() {
        if (callback == null) {
            return;
        }

        // Installing the listener replaces any listener already on this view.
        textureView = callback.getTextureView();
        TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    if (player == null) {
                        return;
                    }
                    // The old surface is released only after the player has switched to the new
                    // one.
                    Surface previous = playerSurface;
                    // Wraps the view's current texture when there is one, otherwise the texture
                    // passed in.
                    if (textureView != null && textureView.getSurfaceTexture() != null) {
                        playerSurface = new Surface(textureView.getSurfaceTexture());
                    } else {
                        playerSurface = new Surface(surface);
                    }
                    player.setSurface(playerSurface);
                    if (previous != null) {
                        previous.release();
                    }
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (player == null) {
                    return;
                }
                player.redraw();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The callback is told first, then the texture, the player's surface and the
                // wrapping Surface are released; returning false tells TextureView not to release
                // the texture itself, since that was done here.
                if (callback != null) {
                    callback.onSurfaceDestroyed();
                }
                if (surface != null) {
                    surface.release();
                }
                if (player != null) {
                    player.setSurface(null);
                }
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
        textureView.setSurfaceTextureListener(listener);
        // A view that already has a texture will not fire the available event again, so the
        // listener is invoked directly.
        if (textureView.isAvailable()) {
            listener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void playNow(String url) {
        if (player != null) {
            player.playNow(url);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume(boolean mute) {
        if (player != null) {
            player.resume(mute);
        }
    }

    public boolean isPaused() {
        return player == null ? false : player.isPaused();
    }

    public void stopAndReport() {
        if (callback != null) {
            // Runs before stopping, so the stats callback disposes its reporter and cancels
            // pending checks first.
            callback.onRelease();
        }
        if (player != null) {
            player.pause();
            player.stop();
            // A state of 0 means no frame rendered while a callback was attached; the time since
            // the request start is then logged as the no-first-frame duration.
            if (player.getRenderingState() <= 0) {
                long downloadElapse = System.currentTimeMillis() - LiveLogReporter.getInstance().getLiveRequestStart();
                LiveLogReporter.getInstance().setLiveNoFirstFrame(downloadElapse);
                EventDispatcher.getInstance().dispatch(new LiveFrameLog(sessionStartTime, sessionEndTime));
            }
        }
    }

    public String getPlayUrl() {
        return player == null ? "" : player.getPlayUrl();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // Releases the player, then the surface, then clears the singleton; the old surface
        // listener afterwards finds no player.
        if (player != null) {
            player.release();
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        player = null;
        callback = null;
        instance = null;
    }

    public void setSessionTimes(long startTime, long endTime) {
        sessionStartTime = startTime;
        sessionEndTime = endTime;
    }
}
