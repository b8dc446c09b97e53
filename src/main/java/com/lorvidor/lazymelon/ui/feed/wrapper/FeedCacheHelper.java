/*
 * Moves feed videos into and out of FeedPreloadCache, with each change run as a task on
 * UiThreadPool. cacheValidVideos adds only videos that have no attached object and a nonzero vid.
 * trimAndCacheTail drops everything after an index from the caller's list and updates the cache
 * state of the dropped plain videos. cacheVideo removes one video from the cache. getAdsForFeed
 * polls the cache's ready videos and passes them through FeedAdHelper.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.content.Context;

import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.util.FeedPreloadCache;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

public class FeedCacheHelper {

    public static void cacheValidVideos(List<VideoData> videos){
        UiThreadPool.getInstance().execute(
                () -> keepValidVideosForCache(videos)
        );
    }

    private static void keepValidVideosForCache(List videos) {
        List<VideoData> cachedVideos = new ArrayList<>();
        for(VideoData video : (List<VideoData>)videos) {
            if(!VideoDataUtils.hasVideoObject(video) && !FeedVideoUtils.hasNoVid(video)) {
                cachedVideos.add(video);
            }
        }
        // An empty result adds nothing to the cache.
        if(cachedVideos.size() >0 ){
            FeedPreloadCache.getInstance().addVideos(cachedVideos);
        }
    }

    /**
     * A null list, or one whose first item is a topic video, is left untouched.
     */
    public static void trimAndCacheTail(List<VideoData> videos, int index) {
        if(videos == null){
            return;
        }
        if(videos.size() >0 && FeedVideoUtils.isTopicVideo(videos.get(0))){
            return;
        }

        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, a size of 10 with index 6 gives a tailLen of 3, so items 7, 8
                    // and 9 are collected and removed.
                    int tailLen = videos.size() -index -1;
                    List deleteList = new ArrayList();
                    for (int j = 1; j <= tailLen; j++) {
                        deleteList.add(videos.get(index +j));
                    }
                    videos.removeAll(deleteList);
                    for(VideoData deleted: (List<VideoData>)deleteList) {
                        // Only removed videos without an attached object get a cache state update,
                        // passed as false.
                        if(!VideoDataUtils.hasVideoObject(deleted)){
                            FeedPreloadCache.getInstance().updateVideoState(deleted,false);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void cacheVideo(final VideoData video) {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FeedPreloadCache.getInstance().removeVideo(video);
            }
        });
    }

    /**
     * A topic video yields an empty list. Otherwise ready videos are polled for groupCount and are
     * filtered only when videoData has no object.
     */
    public static List<VideoData> getAdsForFeed(Context context,int groupCount,VideoData videoData,int curTopicLen) {
        if (FeedVideoUtils.isTopicVideo(videoData)){
            return new ArrayList<>();
        }
        List<VideoData> videos = FeedPreloadCache.getInstance().pollReadyVideos(groupCount);
        return FeedAdHelper.filterAdsForContext(context,videoData, groupCount, curTopicLen, videos);
    }
}
