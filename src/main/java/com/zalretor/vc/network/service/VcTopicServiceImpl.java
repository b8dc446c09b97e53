package com.zalretor.vc.network.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.api.VcApi;

import io.reactivex.android.b.a_2;
import io.reactivex.q;

@Route(path = "/vc/topic")
public class VcTopicServiceImpl implements VcTopicService {
    @Override
    public void init(Context context) {

    }

    @Override
    public q<VideoData[]> fetchVideos(String vcId) {
        // vcId is sent unchanged as the data form field.
        return Speedy.get().appendObservalApi(VcApi.class)
                .fetchFeed(vcId)
                .b(io.reactivex.e.a_2.b())
                .a(a_2.a())
                .b(VcTopicServiceImpl::extractVideos);
    }

    /**
     * The raw response data gets an unchecked cast. A payload that is not a VideoData array throws
     * ClassCastException inside the stream.
     */
    private static VideoData[] extractVideos(RealRsp realRsp) throws Exception {
        return (VideoData[]) realRsp.data;
    }

}
