/*
 * Pairs a passive feed item view with an abstract presenter that drives it. The presenter receives
 * video data and cover urls, tracks the play source, and pushes state to the view through setters
 * such as setProgress, showLoadingView and hideControls. It observes a LifecycleOwner through
 * annotated handlers and also takes show and hide calls through LifecycleVisibility, so screen
 * lifecycle and user visibility reach it on separate paths.
 */
package com.lorvidor.lazymelon.ui.core;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.widget.ImageView;

import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public interface FeedItemContract {

    interface FeedItemView {
        void setCoverUrl(String coverUrl);

        void showLoadingView();

        void showControls();

        void hideControls();

        void hideLoadingView();

        void resetPlayback();

        void setProgress(int position);

        EMConstant.VideoState replaceVideoState(EMConstant.VideoState state);

        void setTag(String tag);

        void setDescription(String text);

        void setTitle(String title);

        void setAuthorName(String name);

        /**
         * Unlike setPlaySource, this also passes a selected flag for the given source.
         */
        void setPlaySourceState(EMConstant.VideoPlaySource playSource, boolean selected);

        void setPlaySource(EMConstant.VideoPlaySource playSource);

        ImageView getCoverView();

        EMConstant.VideoState getVideoState();
    }

    /**
     * A single presenter instance receives both lifecycle events and user-visibility changes, and
     * drives a FeedItemView through BasePresenter.
     */
    abstract class AbsFeedItemPresenter extends BasePresenter<FeedItemView> implements LifecycleObserver,
            LifecycleVisibility {

        public abstract void bindVideoData(VideoData videoData);

        public abstract void bindCover(String cover);

        /**
         * Position is in milliseconds, while the view's setProgress takes an int position.
         */
        public abstract void seekTo(long positionInMs);

        // 播放源
        public abstract EMConstant.VideoPlaySource getPlaySource();

        // 播放源
        public abstract void setPlaySource(EMConstant.VideoPlaySource playSource);

        //=========================================
        // 以下为生命周期
        //=========================================
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        abstract public void onCreate(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        abstract public void onDestroy(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        abstract public void onStart(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        abstract public void onStop(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        abstract public void onPause(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        abstract public void onResume(LifecycleOwner owner);
    }
}
