package com.lorvidor.lazymelon.feed.api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Preloads a video's logo (its cover) at the size the feed shows it, and gives that size.
 */
public interface VideoPreloadService extends IProvider {

    void preloadLogo(VideoData data);

    int getFitWidth(VideoData data);

    int getFitHeight(VideoData data);
}
