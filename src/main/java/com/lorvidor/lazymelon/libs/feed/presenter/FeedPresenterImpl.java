/*
 * Loads a category's video feed and a single category record through the ChatRoomApi service on
 * RxJava streams, and hands the results to the view. loadVideos serializes a request to JSON, logs
 * an empty, success or failure event with the elapsed seconds, then passes the videos to the view.
 * A per-category in-flight list blocks a second load of the same category until the first one
 * completes or fails. Every subscription goes into one CompositeDisposable, and unsubscribe clears
 * it together with the in-flight list.
 */
package com.lorvidor.lazymelon.libs.feed.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.libs.util.ViewProxyUtils;
import com.lorvidor.lazymelon.network.category.CategoryOneReq;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.log.PageLoadEmpty;
import com.lorvidor.lazymelon.param.log.PageLoadFailed;
import com.lorvidor.lazymelon.param.log.PageLoadSuccess;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class FeedPresenterImpl implements CategoryFeedContract.Presenter {

    CategoryFeedContract.View view;

    ChatRoomApi api;
    private final Context context;
    @NonNull private CompositeDisposable disposables;

    /**
     * Holds the ids of categories with a feed request in flight, stored as strings; an id leaves
     * the list when its request succeeds or fails.
     */
    protected ArrayList<String> loadingCategories = new ArrayList<>();



    public FeedPresenterImpl(@NonNull CategoryFeedContract.View view, Context context) {
        this.context = context;
        // The presenter talks only to the wrapped view, and the raw view is used just to register
        // this presenter.
        this.view = ViewProxyUtils.wrap(view);
        api = Speedy.get().appendObservalApi(ChatRoomApi.class);
        disposables = new CompositeDisposable();
        view.setPresenter(this);
    }

    @Override public void subscribe() {

    }

    @Override public void loadVideos(final int position, final int pageIndex, final int categoryId, boolean clearLast) {

        // A load for a category that is already in flight is dropped silently, so repeated calls
        // cannot stack requests.
        if (loadingCategories.contains(String.valueOf(categoryId))) {
            return;
        }

        loadingCategories.add(String.valueOf(categoryId));
        String from = EMConstant.appTag;

        // The app tag is sent as from only when clearLast is true; otherwise from is null.
        if (!clearLast) {
            from = null;
        }

        VideoCategoryFeedReq req = new VideoCategoryFeedReq(MainApplication.getInstance(),
            3,
            categoryId,
            from,
            "right");


        final long startTime = System.currentTimeMillis();

        Observable<RealRsp<VideoData[]>> observer
            = api.getCategoryFeedVideos(new Gson().toJson(req));

        disposables.add(observer
            .compose(SchedulerTransformer.create())
            .subscribe(new Consumer<RealRsp<VideoData[]>>() {
                @Override public void accept(RealRsp<VideoData[]> listRealRsp)
                    throws Exception {

                    // The lock is released before the null check, so an empty response body still
                    // lets the next load for this category run.
                    loadingCategories.remove(String.valueOf(categoryId));
                    if (listRealRsp == null || listRealRsp.data == null) {
                        return;
                    }
                    double endTime = System.currentTimeMillis();
                    // Elapsed time is in seconds, for example 1500 ms gives 1.5.
                    double durationTime = (endTime - startTime) / 1000;
                    List<VideoData> currentVideo = new ArrayList<>();
                    // An empty array is logged as an empty load, but the view is still called with
                    // an empty list.
                    if (listRealRsp.data.length < 1) {
                        EventLogger.getInstance().log(new PageLoadEmpty(
                            EMConstant.PageLoadSource.Right, categoryId, durationTime
                        ));
                    } else {

                        EventLogger.getInstance().log(new PageLoadSuccess(
                            EMConstant.PageLoadSource.Right, categoryId, durationTime
                        ));
                        for (VideoData videoData : listRealRsp.data) {
                            DownloaderWrapper.fake403(videoData);//403测试
                            currentVideo.add(videoData);
                        }

                    }


                    // The view receives position as its page argument, and pageIndex is passed on
                    // as the filter's list type.
                    view.showVideos(position,filterVideos(currentVideo, categoryId, pageIndex, context));
                }
            }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                    // A failure releases the lock and logs the stack trace, and the view is not
                    // called.
                    loadingCategories.remove(String.valueOf(categoryId));
                    double endTime = System.currentTimeMillis();
                    double durationTime = (endTime - startTime) / 1000;
                    EventLogger.getInstance().log(new PageLoadFailed(
                        EMConstant.PageLoadSource.Right, categoryId, durationTime,
                        StackTraceUtil.getStackTraceString(throwable)));
                }
            }));
    }

    // Passes the list through unchanged.
    private List<VideoData> filterVideos(List<VideoData> currentVideo, int category, int listType, Context context) {
        return currentVideo;
    }

    /**
     * This path has no in-flight guard, and the response data goes straight to the view.
     */
    @Override public void loadCategory(int vid) {
        String json = new Gson().toJson(new CategoryOneReq(vid));
        Observable<RealRsp<CategoryData>> observer = api.getCategoryOne(json);
        disposables.add(observer
            .compose(SchedulerTransformer.create())
            .subscribe(new Consumer<RealRsp<CategoryData>>() {
                @Override public void accept(RealRsp<CategoryData> listRealRsp) throws Exception {
                    view.showCategory(listRealRsp.data);
                }
            }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                    // Errors are only logged, so the view gets no callback on failure.
                    Log.e("CategoryPresenter", "throwable.getMessage() " + throwable.getMessage());

                }
            }));
    }

    @Override public void unsubscribe() {
        // clear disposes pending requests but keeps the container usable for later loads. Disposed
        // requests never reach their callbacks and so never release their locks, which is why the
        // in-flight list is emptied here too.
        disposables.clear();
        loadingCategories.clear();
    }
}
