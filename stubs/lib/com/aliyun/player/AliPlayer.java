// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// the player. It draws and fetches nothing: a live source plays by the clock, with no end, once
// prepared (asynchronously, reported on the main looper); an empty source is an error.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private UrlSource source;
    private boolean autoPlay;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnSeiDataListener onSeiDataListener;

    AliPlayer() {
    }

    public void setSurface(Surface surface) {
    }

    public void setMute(boolean mute) {
    }

    public void redraw() {
    }

    public void setScaleMode(ScaleMode mode) {
    }

    public void enableHardwareDecoder(boolean enable) {
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setDataSource(UrlSource source) {
        this.source = source;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepare() {
        final UrlSource prepping = source;
        main.post(() -> {
            if (prepping != source) {
                return; // replaced or stopped meanwhile
            }
            if (prepping == null || TextUtils.isEmpty(prepping.getUri())) {
                if (onErrorListener != null) {
                    onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_DATASOURCE_EMPTY, "empty data source"));
                }
                return;
            }
            prepared = true;
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingBegin();
                onLoadingStatusListener.onLoadingEnd();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        if (!renderingStarted) {
            renderingStarted = true;
            if (onRenderingStartListener != null) {
                main.post(() -> {
                    if (playing && onRenderingStartListener != null) {
                        onRenderingStartListener.onRenderingStart();
                    }
                });
            }
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
        renderingStarted = false;
        source = null;
    }

    public void release() {
        stop();
        main.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onRenderingStartListener = null;
        onLoadingStatusListener = null;
        onSeiDataListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) { onPreparedListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletionListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
    public void setOnInfoListener(OnInfoListener listener) { onInfoListener = listener; }
    public void setOnRenderingStartListener(OnRenderingStartListener listener) { onRenderingStartListener = listener; }
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) { onLoadingStatusListener = listener; }
    public void setOnSeiDataListener(OnSeiDataListener listener) { onSeiDataListener = listener; }
}
