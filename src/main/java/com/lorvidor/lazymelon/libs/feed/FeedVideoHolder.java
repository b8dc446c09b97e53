/*
 * Contract for a view holder that shows one video inside a RelativeLayout container. A video is
 * bound with bindVideo, which returns the holder so calls can be chained. Playback is then
 * started, preloaded, paused, resumed or muted. The holder also switches visibility, controls and
 * fullscreen, and is released or recycled at the end.
 */
package com.lorvidor.lazymelon.libs.feed;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface FeedVideoHolder {
    public RelativeLayout getContainer();

    public FeedVideoHolder bindVideo(VideoData videoData);

    public void playVideo(
        EMConstant.VideoPlaySource playSource,
        EMConstant.PlayListSource sourceStat,
        List<View> additionalViews);

    /**
     * Takes the same sources and extra views as playVideo, plus showTip, autoPlay and restart
     * flags.
     */
    public void playVideoWithOptions(
        EMConstant.VideoPlaySource playSource,
        EMConstant.PlayListSource sourceStat, boolean showTip,
        boolean autoPlay, boolean restart, List<View> additionalViews);

    public void setMuted(boolean muted);

    public void pause();

    public void preload(
        EMConstant.VideoPlaySource playSource,
        EMConstant.PlayListSource sourceStat,
        List<View> additionalViews);

    public void setVisible(boolean visible);

    public void resume();

    public void show();

    public void hide();

    public void release();

    public void showControls();

    public void hideControls();

    public void enterFullscreen();

    public void exitFullscreen();

    public void recycle();
}
