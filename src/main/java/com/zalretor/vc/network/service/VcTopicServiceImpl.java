/*
 * ARouter service registered at "/vc/topic" that fetches the videos of one answer-card issue.
 * fetchVideos sends the id as the data field, subscribes on the IO scheduler, observes on the
 * Android main thread, and unwraps RealRsp.data into a VideoData array.
 */
package com.zalretor.vc.network.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.api.VcApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

@Route(path = "/vc/topic")
public class VcTopicServiceImpl implements VcTopicService {
    /**
     * Nothing to prepare; the API proxy is obtained from Speedy on each fetch.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public Observable<VideoData[]> fetchVideos(String vcId) {
        return Speedy.get().appendObservalApi(VcApi.class)
                .fetchFeed(vcId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(VcTopicServiceImpl::extractVideos);
    }

    /**
     * Raw cast of the payload; a null data yields null, which RxJava 2's map turns into an error
     * signal.
     */
    private static VideoData[] extractVideos(RealRsp realRsp) throws Exception {
        return (VideoData[]) realRsp.data;
    }

}
