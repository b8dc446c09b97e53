package com.lorvidor.lazymelon.feed.api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;

/**
 * Video service to provide basic video feed APIs.
 */
public interface VideoService extends IProvider {

    /**
     * Get a batch of video data.
     *
     * @return A sequence of {@link VideoData} arrays.
     */
    Observable<VideoData[]> fetchFeedVideos(String type);
}
