/*
 * Holds the feed as an ordered list of groups, each group a list of videos, addressed by group
 * index (column) and position within the group (row). addSingleVideos adds one group per video and
 * insertGroup adds a whole group. appendToGroup extends a group, and the first group is dropped
 * when its head video's vc_id matches. Index reads return null or 0 instead of throwing when out
 * of range. getCurrentVideo combines this with FeedPositionTracker's current column and that
 * column's row.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.support.annotation.Nullable;

import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedCacheHelper;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoFeedCache {

    private static VideoFeedCache instance = new VideoFeedCache();
    /**
     * The outer list is a plain ArrayList with initial capacity 30; each group is copy-on-write,
     * so code iterating a group sees a snapshot while it grows.
     */
    private final ArrayList<CopyOnWriteArrayList<VideoData>> queues = new ArrayList<>(30);
    private boolean initialized = false;

    private VideoFeedCache() {
    }

    public static VideoFeedCache getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addSingleVideos(List<VideoData> moments) {
        if (moments == null || moments.isEmpty()) {
            return;
        }
        // Each video becomes its own group of one at the end; for example, 3 videos add 3 new
        // groups.
        for (VideoData moment : moments) {
            CopyOnWriteArrayList<VideoData> videos = new CopyOnWriteArrayList<>();
            videos.add(moment);
            queues.add(videos);
        }
    }

    public void insertGroup(int position, List<VideoData> videos) {
        // A position equal to the group count is accepted and appends at the end; anything larger
        // is ignored.
        if (videos == null || videos.isEmpty() || position > queues.size()) {
            return;
        }
        CopyOnWriteArrayList<VideoData> list = new CopyOnWriteArrayList<>(videos);
        queues.add(position, list);
    }

    public boolean removeFirstIfIdIn(List<String> vc_ids) {
        if (queues.isEmpty()) {
            return false;
        }
        CopyOnWriteArrayList<VideoData> list = queues.get(0);
        if (list == null || list.isEmpty()) {
            return false;
        }
        // Only the head video of the first group is compared; a null vc_id never matches.
        String top_vc_id = list.get(0).getVc_id();
        if (top_vc_id != null && vc_ids.contains(top_vc_id)) {
            queues.remove(0);
            return true;
        }
        return false;
    }

    @Nullable
    public List<VideoData> getGroup(int position) {
        // Valid positions are 0 to count minus 1; anything else gives null.
        if (position < 0 || position > queues.size() - 1) {
            return null;
        }
        return queues.get(position);
    }

    public void appendToGroup(int position, List<VideoData> videos, boolean download) {
        if (position < 0 || position > queues.size() - 1) {
            return;
        }
        List<VideoData> validvideos = new ArrayList<>();
        if (queues.get(position) != null && videos != null) {
            CopyOnWriteArrayList<VideoData> cacheList = queues.get(position);
            for (VideoData video : videos) {
                // A video is added if either VideoDataUtils or FeedVideoUtils accepts it, or if
                // the group does not already contain it, so the duplicate check only filters
                // videos that both checks reject.
                if (VideoDataUtils.hasVideoObject(video) || FeedVideoUtils.hasNoVid(video)
                        || !cacheList.contains(video)) {
                    cacheList.add(video);
                    if (download) {
                        validvideos.add(video);
                    }
                }
            }
        }

        // With download true the newly added videos are handed on, even when none were added.
        if (download) {
            FeedCacheHelper.cacheValidVideos(validvideos);
        }
    }

    public VideoData getVideo(int groupAt, int videoAt) {
        try {
            // Out-of-range indices throw inside and are caught, so the caller gets null.
            return queues.get(groupAt).get(videoAt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public VideoData getCurrentVideo() {
        try {
            int column = FeedPositionTracker.getInstance().getCurrentColumn();
            VideoData vd = queues.get(column).get(FeedPositionTracker.getInstance()
                    .getRowPosition(column));
            return vd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized int getGroupCount() {
        return queues.size();
    }

    public int getGroupSize(int position) {
        if (position < 0 || position > queues.size() - 1) {
            return 0;
        }
        return queues.get(position).size();
    }

    public void clear() {
        // Also empties FeedVideoCache, so both caches reset together.
        FeedVideoCache.getInstance().clear();
        queues.clear();
    }

}
