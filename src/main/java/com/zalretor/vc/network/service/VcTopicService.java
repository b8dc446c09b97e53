package com.zalretor.vc.network.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;

/** The /vc/topic service: the videos of one voice quiz topic. */
public interface VcTopicService extends IProvider {
    Observable<VideoData[]> fetchVideos(String vcId);
}
