/*
 * Loads the vertical feed page by page, loads category rows on demand, and hands the results to
 * the feed view. The loading flag lets only one page request run at a time. requestPage posts to
 * UiThreadPool, requestFeed subscribes on a single named thread and delivers on the main thread,
 * and either callback clears the flag. Category loads run on the io scheduler, with the live
 * request for each category tracked in rowRequests. Every result is timed and logged as success,
 * empty or failure.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.lorvidor.lazymelon.network.video.feed.VideoFeedReq;
import com.lorvidor.lazymelon.param.log.PageLoadEmpty;
import com.lorvidor.lazymelon.param.log.PageLoadFailed;
import com.lorvidor.lazymelon.param.log.PageLoadSuccess;
import com.lorvidor.lazymelon.param.log.PageVerticalLoadingEvent;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.ui.feed.FeedGestureDetector;
import com.lorvidor.lazymelon.ui.feed.contract.FeedContract;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;

import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FeedPresenter extends FeedContract.AbsFeedPresenter {

  /**
   * A single thread named feed_t runs every page subscription, so page fetches never run in
   * parallel on it. It is shut down in onDestroy.
   */
  private final ExecutorService executor = Executors
      .newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
          return new Thread(r, "feed_t");
        }
      });

  /**
   * True from the start of requestFeed until its success or error callback runs; while true,
   * further page requests return at once.
   */
  private boolean loading = false;
  /**
   * Lets the vertical loading event be logged once per in-flight request; it is set back to true
   * when the request ends.
   */
  private boolean idle = true;
  private final ChatRoomApi feedApi;

  private DisposableManager disposables;
  /**
   * The most recent category subscription; it is also stored in rowRequests under its category id.
   */
  private Disposable pendingRequest;
  private final FeedGestureDetector gestureDetector;
  /**
   * Maps a category id to its in-flight row request. Each row callback clears the whole map when
   * it finishes.
   */
  private final WeakHashMap<Integer, Disposable> rowRequests;

  public FeedPresenter(DisposableManager disposableManager) {
    this.feedApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
    disposables = disposableManager;
    gestureDetector = new FeedGestureDetector();
    // The detector keeps a reference back to this presenter until onDestroy clears it.
    gestureDetector.setPresenter(this);
    rowRequests = new WeakHashMap<>(1);
  }

  @Override
  public FeedGestureDetector getGestureDetector() {
    return gestureDetector;
  }

  @Override
  public void loadPage(int page) {
    // Plain loads never log the loading event.
    requestPage(page, false);
  }

  public void requestPage(int page, boolean triggerEvent) {
    // While a page is in flight the call is dropped. With triggerEvent set, only the first drop
    // per request logs PageVerticalLoadingEvent, because idle is then cleared.
    if (loading) {
      if (triggerEvent && idle) {
        EventLogger.getInstance().logEvent(new PageVerticalLoadingEvent());
        idle = false;
      }
      return;
    }

    UiThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        String loadDir = "down";
        // Example: page 2 gives autoNext 1, while page 1 or page 3 gives 0.
        int autoNext = page == 2 ? 1 : 0;
        VideoFeedReq req = new VideoFeedReq(MainApplication.getInstance(), 8,
                                            null, loadDir, autoNext);
        // requestFeed checks loading again, because this task runs after requestPage has already
        // returned.
        requestFeed(req, page);
      }
    });
  }

  @Override
  public void onDestroy(LifecycleOwner lifecycleOwner) {
    // Resets both flags, stops observing the lifecycle, disposes row requests, unlinks the
    // detector and stops the page thread. The page subscription itself is left to
    // DisposableManager.
    Logger2.error("----> FeedPresenter onDestroy ");
    loading = false;
    idle = true;
    lifecycleOwner.getLifecycle().removeObserver(this);
    cancelRowRequests();
    gestureDetector.clearPresenter();
    executor.shutdown();
  }

  public void requestFeed(@NonNull VideoFeedReq req, final int page) {
    if (loading) {
      return;
    }
    // Set before subscribing, so a second call returns at the check above.
    loading = true;
    final String json = new Gson().toJson(req);
    final long startTime = System.currentTimeMillis();
    Disposable request = feedApi.getFeedVideos(json)
            .subscribeOn(Schedulers.from(executor))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RealRsp<VideoData[]>>() {

              @Override
              public void accept(RealRsp<VideoData[]> rsp) throws Exception {
                handleSuccess(rsp);
              }

              private void handleSuccess(RealRsp<VideoData[]> rsp) throws Exception {
                // Elapsed time in seconds with fractions: 1500 ms gives 1.5.
                double cost = (System.currentTimeMillis() - startTime) / 1000.00;
                loading = false;
                idle = true;
                VideoData[] data = rsp.data;
                // A null or empty array is treated as the end of the feed for this page.
                if (data == null || data.length < 1) {
                  // empty view
                  EventLogger.getInstance().logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Down, cost));
                  mView.showLoadEnd(page);
                  return;
                }

                EventLogger.getInstance().logEvent(new PageLoadSuccess(EMConstant.PageLoadSource.Down, cost));
                if (mView != null) {
                  // Arrays.asList wraps the array as a fixed-size list backed by it.
                  mView.showVideos(Arrays.asList(data), page);
                }
              }

            }, new Consumer<Throwable>() {

          @Override
          public void accept(Throwable throwable) throws Exception {
            handleError(throwable);
          }

          private void handleError(Throwable throwable) throws Exception {
            double cost = (System.currentTimeMillis() - startTime) / 1000.00;
            loading = false;
            idle = true;
            // A failure also reports the end of this page to the view, then logs the stack trace
            // with the elapsed seconds.
            mView.showLoadEnd(page);
            EventLogger.getInstance().logEvent(new PageLoadFailed(EMConstant.PageLoadSource.Down, cost,
                                                                  StackTraceUtil
                                                                      .getStackTraceString(
                                                                          throwable)));
          }
        });
    // Added to the shared DisposableManager so whoever owns that manager can dispose it.
    disposables.add(request);
  }

  @Override
  public void loadCategoryFeed(final int categoryId) {
    // A category whose stored request is not yet disposed is skipped, which keeps one row request
    // per category.
    if (rowRequests.containsKey(categoryId)
        && rowRequests.get(categoryId) != null && !rowRequests.get(categoryId).isDisposed()) {
      Logger2.error("ignore this load row req !");
      return;
    }

    // Unlike page loads, row requests go in direction "right" and carry the category id.
    VideoCategoryFeedReq feedReq = new VideoCategoryFeedReq(
        MainApplication.getInstance(), 3, categoryId, null, "right");
    final String json = new Gson().toJson(feedReq);
    final long startTime = System.currentTimeMillis();
    // The callbacks below hold this key, so the map entry stays while its request is held.
    final Integer key = categoryId;

    // Overwritten on every call; per-category tracking is kept in rowRequests.
    pendingRequest = feedApi.getCategoryFeedVideos(json)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<RealRsp<VideoData[]>>() {
          @Override
          public void accept(RealRsp<VideoData[]> rsp) throws Exception {
            handleRowSuccess(rsp);
          }

          private void handleRowSuccess(RealRsp<VideoData[]> rsp) throws Exception {
            double cost = (System.currentTimeMillis() - startTime) / 1000.00;

            // A null response or null data logs an empty load. An empty array logs an empty load
            // and shows a toast. Otherwise the load is logged as a success and the row is shown.
            if (rsp == null || rsp.data == null) {
              // empty view
              EventLogger.getInstance().logEvent(
                  new PageLoadEmpty(EMConstant.PageLoadSource.Right, categoryId, cost));
            } else if (rsp.data.length < 1) {
              // empty view
              EventLogger.getInstance().logEvent(
                  new PageLoadEmpty(EMConstant.PageLoadSource.Right, categoryId, cost));
              Toaster.show(MainApplication.getInstance(), "此处没有更多新视频了~");
            } else {
              EventLogger.getInstance().logEvent(
                  new PageLoadSuccess(EMConstant.PageLoadSource.Right, categoryId, cost));
              mView.showRowVideos(categoryId, Arrays.asList(rsp.data));
            }
            // After either outcome this row's request is disposed and the whole map is cleared,
            // including entries for other categories.
            Disposable own = rowRequests.get(key);
            if (own != null) {
              own.dispose();
            }
            rowRequests.clear();
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            handleRowError(throwable);
          }

          private void handleRowError(Throwable throwable) throws Exception {
            double cost = (System.currentTimeMillis() - startTime) / 1000.00;
            EventLogger.getInstance().logEvent(
                new PageLoadFailed(EMConstant.PageLoadSource.Right, categoryId, cost,
                                   StackTraceUtil.getStackTraceString(throwable)));
            Disposable own = rowRequests.get(key);
            if (own != null) {
              own.dispose();
            }
            rowRequests.clear();
          }
        });

    // Recorded so a repeat call for this category is ignored until the request ends.
    rowRequests.put(key, pendingRequest);
  }

  private void cancelRowRequests() {
    if (rowRequests.isEmpty()) {
      return;
    }

    // Disposes each stored request that is still live, then empties the map.
    for (int categoryId : rowRequests.keySet()) {
      if (!rowRequests.get(categoryId).isDisposed()) {
        rowRequests.get(categoryId).dispose();
      }
    }
    rowRequests.clear();
  }

  @Override
  public void lifecycleHide(String from) {
    // Forwards the hide source to the view when one is attached; lifecycleShow below does the same
    // for shows.
    if (mView != null) {
      mView.onPageHidden(from);
    }
  }

  @Override
  public void lifecycleShow(String from) {
    if (mView != null) {
      mView.onPageShown(from);
    }
  }

  @Override
  public void detachView() {
    super.detachView();
  }

  /**
   * The remaining lifecycle callbacks do nothing for this presenter.
   */
  @Override
  public void onCreate(LifecycleOwner lifecycleOwner) {
  }

  @Override
  public void onPause(LifecycleOwner lifecycleOwner) {
  }

  @Override
  public void onResume(LifecycleOwner lifecycleOwner) {
  }

  @Override
  public void onStart(LifecycleOwner lifecycleOwner) {
  }

  @Override
  public void onStop(LifecycleOwner lifecycleOwner) {
  }
}
