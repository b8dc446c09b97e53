/*
 * Loads one page of horizontal feed videos for a single channel and hands the list or the error to
 * the ListView. loadVideos reserves a slot in requests under lock, then runs requestPage on
 * UiThreadPool. requestPage serializes a VideoCategoryFeedReq with Gson, subscribes to the API on
 * the io scheduler and delivers callbacks on the main thread. Both callbacks log a timing event,
 * clear requests and reset readyToLoad, which reopens loading. While a request is pending, further
 * loadVideos calls are dropped.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.lorvidor.lazymelon.param.log.PageHorizontalLoadingEvent;
import com.lorvidor.lazymelon.param.log.PageLoadEmpty;
import com.lorvidor.lazymelon.param.log.PageLoadFailed;
import com.lorvidor.lazymelon.param.log.PageLoadSuccess;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.ui.feed.contract.ListContract;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.google.gson.Gson;
import com.zalretor.android.logging.Logger2;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.WeakHashMap;

public class HorizontalFeedPresenter extends ListContract.ListPresenter {

    private final ListContract.ListView view;

    /**
     * Holds the pending request's Disposable under requestKey. A live, undisposed entry blocks new
     * loads, and an empty map means no request is in flight.
     */
    private final WeakHashMap<Integer, Disposable> requests;
    private final ChatRoomApi videoApi;
    /** Strongly held key for requests, so the weak entry stays while this presenter lives. */
    private final Integer requestKey;
    /**
     * Guards every read and write of requests, across the calling thread, the pool thread and the
     * main-thread callbacks.
     */
    private final Object lock = new Object();
    /**
     * Cached result of SettingStore.isFeedRequestShow; null until isFeatureEnabled first runs.
     */
    Boolean horizontalEnabled;
    private Disposable loadDisposable;
    private int channelId;
    /**
     * Limits the busy toast and PageHorizontalLoadingEvent to one per pending request: set false
     * when they are shown, and true again when a response or error arrives.
     */
    private boolean readyToLoad = true;

    public HorizontalFeedPresenter(ListContract.ListView view, int channelId) {
        this.view = view;
        this.channelId = channelId;
        this.requests = new WeakHashMap<>(5);
        this.requestKey = channelId;
        this.videoApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
    }

    @Override
    public void loadVideos(int page, boolean isClear, String refId, boolean needTypeShow) {

        synchronized (lock) {
            // A request for this channel is still running: skip this one
            if (requests.containsKey(channelId) && requests.get(channelId) != null
                    && !requests.get(channelId).isDisposed()) {
                // Only skipped calls with needTypeShow give feedback, and readyToLoad restricts it
                // to the first such call.
                if (needTypeShow && readyToLoad) {
                    Toaster.show("数据加载中，请稍后～");
                    readyToLoad = false;
                    EventLogger.getInstance().logEvent(new PageHorizontalLoadingEvent());
                }
                Logger2.error("ignore this load row req !");
                return;
            }
            // Disposables.empty() starts undisposed, so this placeholder blocks other calls until
            // requestPage stores the real Disposable. Lookups by channelId match requestKey
            // through Integer equality.
            requests.put(requestKey, Disposables.empty());
        }

        // The request is built and subscribed off the caller's thread.
        UiThreadPool.getInstance().execute(() -> {
            requestPage(page, isClear, refId, needTypeShow);
        });
    }

    private void requestPage(final int page, boolean isClear, String refId, boolean needTypeShow) {
        final Gson gson = new Gson();
        VideoCategoryFeedReq req;
        // isClear only decides whether EMConstant.appTag or null goes into the request; the other
        // arguments are the same either way.
        if (isClear) {
            req = new VideoCategoryFeedReq(MainApplication.getInstance(), 3, page, EMConstant.appTag, "right", refId);
        } else {
            req = new VideoCategoryFeedReq(MainApplication.getInstance(), 3, page, null, "right", refId);
        }
        String json = gson.toJson(req);

        // Subscribing and storing the Disposable happen in one lock hold, and the callbacks take
        // the same lock before clearing. A callback's clear therefore runs after the put below and
        // cannot leave a finished request in the map.
        synchronized (lock) {
            final long startTime = System.currentTimeMillis();
            loadDisposable = videoApi.getCategoryFeedVideos(json).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

                        @Override
                        public void accept(Object obj) throws Exception {
                            handleResponse((RealRsp<VideoData[]>) obj);
                        }

                        public void handleResponse(RealRsp<VideoData[]> response) throws Exception {
                            // Elapsed seconds since subscribe; for example, 1500 ms gives 1.5.
                            double delta = (System.currentTimeMillis() - startTime) / 1000d;
                            // A null response or null data logs PageLoadEmpty and does not call
                            // the view. A zero-length array also logs PageLoadEmpty, but it is
                            // still passed on as an empty list.
                            if (null == response || null == response.data) {
                                EventLogger.getInstance().logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Right, page, delta));
                            } else {
                                if (response.data.length < 1) {
                                    EventLogger.getInstance().logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Right, page, delta));
                                } else {
                                    EventLogger.getInstance().logEvent(new PageLoadSuccess(EMConstant.PageLoadSource.Right, page, delta));
                                }
                                view.showVideoList(channelId, refId, page, Arrays.asList(response.data), isClear, needTypeShow);
                            }
                            synchronized (lock) {
                                // Ending the pending state lets the next loadVideos go through.
                                requests.clear();
                            }
                            readyToLoad = true;
                            // Debug toast with the page, elapsed seconds and item count; the count
                            // is 0 when data is missing.
                            if (isFeatureEnabled()){
                                Toaster.show(MainApplication.getInstance(),
                                        "成功：" + page + "横滑耗时： " + delta + " 个数："
                                                + (null == response || null == response.data ? 0 : response.data.length),
                                        Toaster.durationLong);
                            }
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(java.lang.Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(java.lang.Throwable error) throws Exception {
                            double delta = (System.currentTimeMillis() - startTime) / 1000d;
                            // Failures log the stack trace with the elapsed time, reopen loading,
                            // then let the view show the error.
                            EventLogger.getInstance().logEvent(new PageLoadFailed(EMConstant.PageLoadSource.Right, page, delta,
                                    StackTraceUtil.getStackTraceString(error)));
                            synchronized (lock) {
                                requests.clear();
                            }
                            readyToLoad = true;
                            view.showError(channelId, page, error, isClear, needTypeShow);

                            if (isFeatureEnabled()) {
                                Toaster.show(MainApplication.getInstance(), "失败：" + page + "横滑耗时： " + delta);
                            }

                        }
                    });
            // Replaces the placeholder with the real subscription under the same key.
            requests.put(requestKey, loadDisposable);
        }
    }

    public boolean isFeatureEnabled() {
        // Reads the setting once per presenter, so later changes to the setting are not seen.
        if (null == horizontalEnabled) {
            horizontalEnabled = SettingStore.isFeedRequestShow(MainApplication.getInstance());
        }
        return horizontalEnabled;
    }

}
