package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.libs.feed.FeedVideoHolder;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * The vertical pager of the video screen: one page per video, each a player that plays its video's url; when a
 * page's picture starts, the screen is told (it hides its loading view and mutes as it must).
 */
public class VideoPagerVerticalAdapterNew extends PagerAdapter {

    private final Context context;
    private List<VideoData> videoList;
    private final List<VideoHolder> holders = new ArrayList<>();

    public VideoPagerVerticalAdapterNew(Context context, List<VideoData> videoList, SharedPreferences sharedPreferences) {
        this.context = context;
        this.videoList = videoList;
    }

    public void setData(List<VideoData> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    /** The holder of a page, made ahead of the pager's own layout pass so a video can be bound at once. */
    public FeedVideoHolder getHolder(int position) {
        if (position < 0 || position >= videoList.size()) {
            return null;
        }
        while (holders.size() <= position) {
            holders.add(null);
        }
        if (holders.get(position) == null) {
            holders.set(position, new VideoHolder(context));
        }
        return holders.get(position);
    }

    public void release() {
        for (VideoHolder holder : holders) {
            if (holder != null) {
                holder.release();
            }
        }
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((VideoHolder) object).container;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoHolder holder = (VideoHolder) getHolder(position);
        if (holder.videoData == null) {
            holder.bindVideo(videoList.get(position));
        }
        container.addView(holder.container);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VideoHolder holder = (VideoHolder) object;
        holder.pause();
        container.removeView(holder.container);
    }

    /**
     * A page keeps its place while its position is still in the list (pages loaded later are appended), so
     * a page that plays is not taken down and paused when more videos arrive.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = holders.indexOf(object);
        return position >= 0 && position < videoList.size() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    static class VideoHolder implements FeedVideoHolder {
        final RelativeLayout container;
        final IjkVideoView videoView;
        VideoData videoData;
        VideoData loadedVideo;

        VideoHolder(Context context) {
            container = new RelativeLayout(context);
            videoView = new IjkVideoView(context);
            container.addView(videoView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.setOnInfoListener((player, what, extra) -> {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && context instanceof MyVideoActivity) {
                    ((MyVideoActivity) context).updateMuteState();
                }
                return false;
            });
        }

        @Override public RelativeLayout getContainer() { return container; }

        @Override
        public FeedVideoHolder bindVideo(VideoData videoData) {
            this.videoData = videoData;
            return this;
        }

        @Override
        public void playVideo(EMConstant.VideoPlaySource playSource, EMConstant.PlayListSource sourceStat, List<View> additionalViews) {
            playVideoWithOptions(playSource, sourceStat, false, true, false, additionalViews);
        }

        @Override
        public void playVideoWithOptions(EMConstant.VideoPlaySource playSource, EMConstant.PlayListSource sourceStat,
                boolean showTip, boolean autoPlay, boolean restart, List<View> additionalViews) {
            if (videoData == null) {
                return;
            }
            if (restart || loadedVideo != videoData || videoView.getPlayerManager().isReleased()) {
                videoView.setVideoPath(videoData.getPlayUrl(), videoData.getH265(), videoData.getVid());
                loadedVideo = videoData;
            }
            if (autoPlay) {
                videoView.setPlayerRelease(false);
                videoView.start();
            }
        }

        @Override public void setMuted(boolean muted) { videoView.setVolume(muted ? 0f : 1f); }
        @Override public void pause() { videoView.pause(); }

        @Override
        public void preload(EMConstant.VideoPlaySource playSource, EMConstant.PlayListSource sourceStat, List<View> additionalViews) {
            playVideoWithOptions(playSource, sourceStat, false, false, false, additionalViews);
        }

        @Override public void setVisible(boolean visible) { container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }
        @Override public void resume() { videoView.start(); }
        @Override public void show() { setVisible(true); }
        @Override public void hide() { setVisible(false); }

        @Override
        public void release() {
            videoView.setPlayerRelease(true);
            videoView.releasePlayer();
            loadedVideo = null;
        }

        @Override public void showControls() {}
        @Override public void hideControls() {}
        @Override public void enterFullscreen() {}
        @Override public void exitFullscreen() {}
        @Override public void recycle() { release(); }
    }
}
