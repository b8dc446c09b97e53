/*
 * Requests one page of category feed videos for a tag and emits them as a VideoData array on the
 * main thread. The request object is serialised with Gson and sent through Speedy's FeedApi on an
 * io thread. toVideoArray turns a missing response into an empty array. init must run before
 * fetchFeedVideos, since the request is built from the stored context.
 */
package com.lorvidor.lazymelon.feed.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.feed.api.FeedApi;
import com.lorvidor.lazymelon.feed.api.VideoService;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/service/video")
public class VideoServiceImpl implements VideoService {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Observable<VideoData[]> fetchFeedVideos(String tagId) {
        // Only tagId varies between calls; the other constructor arguments are the same every
        // time.
        VideoCategoryFeedReq feedReq = new VideoCategoryFeedReq(context,
                3,
                0,
                null,
                "right",
                tagId);

        String json = new Gson().toJson(feedReq);

        return Speedy.get().appendObservalApi(FeedApi.class)
                .getFeedCategoryVideos(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(VideoServiceImpl::toVideoArray);
    }

    /**
     * A null response or null data becomes an empty array, so subscribers get a value rather than
     * an error. rsp.data is emitted uncast through a raw Observable, so the VideoData[] element
     * type depends on what the response carries.
     */
    private static Observable toVideoArray(RealRsp rsp) throws Exception {
        if (rsp == null || rsp.data == null) {
            return Observable.just(new VideoData[0]);
        }
        return Observable.just(rsp.data);
    }
}
