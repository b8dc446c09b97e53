/*
 * Adapts an AliPlayer instance to the VideoPlayer contract and forwards its player events to one
 * PlayerCallback. The constructor creates the native player and configures it and its listeners at
 * once, so a callback can be attached at any time afterwards; events that arrive while no callback
 * is set are dropped. setSource resolves the requested URL through IpDnsResolver before handing it
 * to the player, and keeps both the requested and the resolved URL. release must be the last call,
 * because the player field is null afterwards.
 */
package com.zalretor.live.player;

import android.view.Surface;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.utils.LiveLogReporter;

public class AliyunVideoPlayer implements VideoPlayer {

    /**
     * Native player created in the constructor and set to null only by release.
     */
    private AliPlayer aliPlayer;
    /**
     * Fetched from the player in initPlayer and reused by setMaxBufferSeconds, which edits it and
     * pushes it back with setConfig.
     */
    private PlayerConfig config;
    /**
     * Set on the first rendered frame, but only while a callback is attached, and never reset, so
     * it stays true across later playNow calls.
     */
    private boolean renderingStarted;
    private PlayerCallback callback;
    /**
     * Default buffer limit in milliseconds, applied once at init.
     */
    private int bufferDuration = 4000;// 4 seconds
    /**
     * Lets repeated pause or resume calls be no-ops; playNow clears it.
     */
    private boolean paused = false;
    /**
     * URL as passed by the caller, before DNS resolution; the stats callback restarts the stream
     * from this value.
     */
    private String requestUrl;
    /**
     * URL actually handed to the player: resolved in setSource, or taken as given in playNow.
     */
    private String playUrl;

    public AliyunVideoPlayer() {
        if (aliPlayer == null) {
            aliPlayer = AliPlayerFactory.createAliPlayer(AppManger.getInstance().getApp());
            initPlayer();
        }
    }

    @Override
    public void setSource(final String playUrl, int scalingMode, int bufferSec, boolean autoPlay) {
        this.requestUrl = playUrl;
        // The resolved URL, not playUrl, is what reaches the player, while the Host header set in
        // initPlayer carries the resolver's host.
        String url = IpDnsResolver.getInstance().resolveUrl(playUrl);
        setDataSource(url, autoPlay);
        setScaleMode(scalingMode);
        setMaxBufferSeconds(bufferSec);
    }

    @Override
    public void setSurface(Surface surface) {
        aliPlayer.setSurface(surface);
    }

    @Override
    public void setMute(boolean mute) {
        aliPlayer.setMute(mute);
    }

    @Override
    public void redraw() {
        aliPlayer.redraw();
    }

    /**
     * Converts seconds to milliseconds, e.g. 6 becomes 6000; non-positive values leave the 4000 ms
     * default or an earlier limit in place.
     */
    public void setMaxBufferSeconds(int sec) {
        if (sec > 0) {
            config.mMaxBufferDuration = sec * 1000;
            aliPlayer.setConfig(config);
        }
    }

    /**
     * Runs from the constructor: forces software decoding and makes aspect-fill the scale mode
     * until setScaleMode runs.
     */
    public void initPlayer() {
        aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        aliPlayer.enableHardwareDecoder(false);

        config = aliPlayer.getConfig();
        config.mMaxBufferDuration = bufferDuration;
        String host = IpDnsResolver.getInstance().host;
        // Each request carries one custom header built as "Host:" followed by the resolver's host.
        String[] headers = {String.format("Host:%s", host)};
        config.setCustomHeaders(headers);

        aliPlayer.setConfig(config);
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo.getCode().getValue(), errorInfo.getMsg());
                }
            }
        });

        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (callback != null) {
                    callback.onCompletion();
                }
            }
        });

        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only these four info codes reach the callback; every other info event is
                // ignored.
                if (infoBean.getCode().getValue() == InfoCode.Unknown.getValue() ||
                        infoBean.getCode().getValue() == InfoCode.AudioDecoderDeviceError.getValue()
                        || infoBean.getCode().getValue() == InfoCode.VideoDecoderDeviceError.getValue()
                        || infoBean.getCode().getValue() == InfoCode.CacheError.getValue()) {
                    if (callback != null) {
                        callback.onInfo(infoBean.getCode().getValue(), infoBean.getExtraMsg());
                    }
                }
            }
        });

        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo.getCode().getValue(), errorInfo.getMsg());
                }
            }
        });

        aliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                if (callback != null) {
                    renderingStarted = true;
                    callback.onRenderingStart();
                }
            }
        });

        aliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if (callback != null) {
                    callback.onLoadingBegin();
                }
                // Logged whether or not a callback is attached.
                V8Log.logError("--preview-- loading start");
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {

            }

            @Override
            public void onLoadingEnd() {
                if (callback != null) {
                    callback.onLoadingEnd();
                }
                V8Log.logError("--preview-- loading end");
            }
        });

        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Starts playback as soon as preparation finishes, whatever autoPlay was passed.
                aliPlayer.start();
            }
        });

        aliPlayer.setOnSeiDataListener(new IPlayer.OnSeiDataListener() {
            @Override
            public void onSeiData(int type, byte[] bytes) {
                if (callback != null) {
                    callback.onSeiData(type, bytes);
                }
            }
        });

    }

    public void setScaleMode(int model) {
        // Mode 0 fills the view and may crop; any other value fits the whole picture.
        aliPlayer.setScaleMode(model == 0 ? IPlayer.ScaleMode.SCALE_ASPECT_FILL
                : IPlayer.ScaleMode.SCALE_ASPECT_FIT);
    }

    @Override
    public void prepare() {
        aliPlayer.prepare();
        // First-frame and no-first-frame durations are measured from the time recorded here.
        LiveLogReporter.getInstance().setLiveRequestStart(System.currentTimeMillis());
    }

    public void setDataSource(String url, boolean autoPlay) {
        UrlSource source = new UrlSource();
        source.setUri(url);
        aliPlayer.setDataSource(source);
        // Passing false does not turn off auto-play that an earlier call turned on.
        if (autoPlay) {
            aliPlayer.setAutoPlay(true);
        }
        playUrl = url;
    }

    @Override
    public void playNow(String url) {
        // Stops, loads url without DNS resolution and prepares it with auto-play on; requestUrl is
        // left unchanged.
        aliPlayer.stop();
        UrlSource source = new UrlSource();
        source.setUri(url);
        aliPlayer.setDataSource(source);
        aliPlayer.setAutoPlay(true);
        aliPlayer.prepare();
        playUrl = url;
        paused = false;
    }

    @Override
    public void pause() {
        if (paused) {
            return;
        }
        aliPlayer.pause();
        paused = true;
    }

    @Override
    public void resume(boolean mute) {
        if (!paused) {
            return;
        }
        setMute(mute);
        aliPlayer.start();
        paused = false;
    }

    @Override
    public void stop() {
        aliPlayer.stop();
    }

    @Override
    public int getRenderingState() {
        // 1 once a frame has rendered with a callback attached, otherwise 0.
        return renderingStarted ? 1 : 0;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void release() {
        // Stops before releasing, and clears the callback so listener events arriving later are
        // not delivered.
        aliPlayer.stop();
        aliPlayer.release();
        aliPlayer = null;
        callback = null;
    }

    @Override
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }
}
