/*
 * Defines how the feed screen and its presenter talk to each other. The presenter observes its
 * owner's lifecycle and loads videos either by page or by category. The View receives the loaded
 * videos, an end-of-page notice, and page show and hide notices. Calls flow from the presenter to
 * the View through the view reference that BasePresenter holds.
 */
package com.lorvidor.lazymelon.ui.feed.contract;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.feed.FeedGestureDetector;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface FeedContract {

  /**
   * The OnLifecycleEvent annotations tie each callback below to one lifecycle event of the owner
   * this presenter is added to as an observer.
   */
  abstract class AbsFeedPresenter extends BasePresenter<View> implements
      LifecycleObserver, LifecycleVisibility {

    public abstract FeedGestureDetector getGestureDetector();

    public abstract void loadPage(int page);

    public abstract void loadCategoryFeed(int categoryId);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public abstract void onCreate(LifecycleOwner lifecycleOwner);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public abstract void onStart(LifecycleOwner lifecycleOwner);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public abstract void onResume(LifecycleOwner lifecycleOwner);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public abstract void onPause(LifecycleOwner lifecycleOwner);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public abstract void onStop(LifecycleOwner lifecycleOwner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public abstract void onDestroy(LifecycleOwner lifecycleOwner);
  }


  interface View {

    /**
     * Receives one loaded page of videos together with the page number that was requested.
     */
    void showVideos(List<VideoData> videos, int page);

    /**
     * FeedPresenter calls this with the requested page number when a page request returns no
     * videos or fails.
     */
    void showLoadEnd(int page);

    /**
     * Delivers the videos loaded for one category row, keyed by the category id that was
     * requested.
     */
    void showRowVideos(int categoryId, List<VideoData> videos);

    void onPageHidden(String source);

    void onPageShown(String source);
  }

}
