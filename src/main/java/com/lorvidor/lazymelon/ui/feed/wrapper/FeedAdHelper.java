/*
 * Runs feed video lists through VideoDataFilter before display. A list that starts with a topic
 * video is returned unchanged. filterAdsByStrategy either keeps only the topic videos or delegates
 * to the filter. filterAdsForContext filters only when the reference video has no attached object.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adstrategy.VideoDataFilter;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

public class FeedAdHelper {
    public static Integer cachedFeedPosition;

    /**
     * Expects a non-empty list, because get(0) is read first.
     */
    public static List<VideoData> filterAds(List<VideoData> videos) {
        //话题详情直接忽略广告
        if (FeedVideoUtils.isTopicVideo(videos.get(0))) {
            return videos;
        }
        // This is set once, at the first non-topic call, and is never reset here, so the offset
        // passed below counts the groups added since then. For example, 5 groups at that first
        // call and 8 now gives an offset of 3.
        if (cachedFeedPosition == null) {
            cachedFeedPosition = VideoFeedCache.getInstance().getGroupCount();
        }
        return VideoDataFilter.filterVideos(MainApplication.getInstance(),
                VideoFeedCache.getInstance().getGroupCount() - cachedFeedPosition, new ArrayList<>(videos));
    }

    public static List<VideoData> filterAdsByStrategy(boolean headerVaildStatus, int group, List<VideoData> topicVideos, int curPosition) {
        if (headerVaildStatus)
            return keepValidVideos(topicVideos);

        return VideoDataFilter.filterVideos(MainApplication.getInstance(), group, curPosition, new ArrayList<>(topicVideos));
    }

    private static List<VideoData> keepValidVideos(List<VideoData> topicVideos) {
        List<VideoData> betVideos = new ArrayList<>();
        for (VideoData item : topicVideos) {
            if (FeedVideoUtils.isTopicVideo(item)) {
                betVideos.add(item);
            }
        }
        return betVideos;
    }

    public static List<VideoData> filterAdsForContext(Context context, VideoData videoData, int groupCount, int index, List<VideoData> videos) {
        if (videos != null && videoData.getObject() == null) {
            return VideoDataFilter.filterVideos(context, groupCount, index, videos);
        }
        return videos;
    }
}
