/*
 * Keeps an in-memory list of feed videos for each category, each with a state flag, and hands out
 * at most four videos in state 0 per call, marking them 1. Each public operation except clearAll
 * first takes the read side of MainApplication.dbLock. It then changes the in-memory lists under
 * this object's monitor and passes the same change to an optional VideoCacheStore listener chosen
 * by setListenerMode. The instance is a lazily built, double-checked singleton.
 */
package com.lorvidor.lazymelon.util;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.util.videocache.VideoCacheStore;
import com.lorvidor.lazymelon.util.videocache.VideoDiscardDb;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedPreloadCache {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile FeedPreloadCache instance;

    private FeedPreloadCache(){}

    public static FeedPreloadCache getInstance() {
        if(instance == null) {
            synchronized (FeedPreloadCache.class) {
                if(instance == null) {
                    instance = new FeedPreloadCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null unless setListenerMode(2) has run. Every forwarding call checks it for null, and
     * addVideos sets it back to null after any exception.
     */
    private VideoCacheStore cacheListener;

    /**
     * Only mode 2 installs a listener, VideoDiscardDb's instance; any other value leaves the
     * current listener as it was. Returns this so the call can be chained after getInstance().
     */
    public FeedPreloadCache setListenerMode(int mode) {
        if(mode == 2) {
            cacheListener = VideoDiscardDb.getInstance();
        }

        return this;
    }

    public void clearListener() {
        if(cacheListener != null) {
            cacheListener = null;
        }
    }

    /**
     * Maps a category id to its entries in insertion order. The map itself is concurrent, but the
     * ArrayLists inside are changed only in methods or blocks synchronized on this object.
     */
    Map<Integer, List<CacheEntry>> entries = new ConcurrentHashMap<>();

    /**
     * Returns the videos of one category that are in state 0, in list order, and sets each to 1 so
     * it is not returned again. An unknown category gives an empty list.
     */
    public List<VideoData> pollReadyVideos(int category) {
        MainApplication.dbLock.readLock().lock();
        List<VideoData> result = new ArrayList<>();
        try {
            synchronized (this) {
                List<CacheEntry> cached = entries.get(category);
                if(cached != null) {
                    int count = 0;
                    boolean finish = false;
                    for(CacheEntry c: cached) {
                        if(c.getState() == 0) {
                            result.add(c.getVideo());
                            c.setState(1);

                            // The limit is checked after the add, so at most four videos are
                            // returned: the fourth hit sees count 3, sets finish, and the loop
                            // breaks.
                            if(count >= 3) {
                                finish = true;
                            }
                            count++;
                        }

                        if(finish) {
                            break;
                        }
                    }
                }
            }
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Entries added here start in state 1, so pollReadyVideos does not return them until
     * updateVideoState(video, false) sets them to 0.
     */
    public boolean addVideos(List<VideoData> videoList) {
        MainApplication.dbLock.readLock().lock();
        try {
            // The first video decides for the whole list: if it is a topic video, nothing is
            // cached in memory, though the listener may still receive the list. An empty list
            // throws at get(0), and the catch below handles that.
            if (!FeedVideoUtils.isTopicVideo(videoList.get(0))) {
                this.cacheVideos(videoList);
            }
            // Forwarding needs both enough external storage and a listener.
            if (CommonHelper.hasEnoughExternalStorage() && cacheListener != null) {
                cacheListener.saveVideos(videoList);
            }
        } catch (Exception e) {
            clearListener();
            e.printStackTrace();
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }

        return true;
    }

    private void cacheVideos(List<VideoData> videoList) {
        for(VideoData video: videoList) {
            this.addEntry(video, 1);
        }
    }

    /**
     * Creates the category list on first use. It is synchronized so that two threads cannot both
     * create and put a list for the same category and lose one entry. Duplicate vids are not
     * checked, so the same video can appear twice.
     */
    private synchronized void addEntry(VideoData video, int state) {
        List<CacheEntry> videoList = entries.get(video.getCategoryId());
        if(videoList != null) {
            videoList.add(new CacheEntry(video.getCategoryId(), video.getVid(), video, state));
        } else {
            videoList = new ArrayList<>();
            videoList.add(new CacheEntry(video.getCategoryId(), video.getVid(), video, state));
            entries.put(video.getCategoryId(), videoList);
        }
    }


    /**
     * Always returns true. The listener is told to delete the video even when no in-memory entry
     * matched.
     */
    public boolean removeVideo(VideoData video) {

        MainApplication.dbLock.readLock().lock();
        try {
            this.removeEntry(video);
            if(cacheListener != null) {
                cacheListener.deleteVideo(video);
            }
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
        return true;
    }

    private synchronized void removeEntry(VideoData video) {
        List<CacheEntry> videoList = entries.get(video.getCategoryId());
        if(videoList == null) {
            return;
        }
        // Removes only the first entry with a matching vid. The break right after remove stops
        // iteration over a list that has just changed, which would otherwise throw
        // ConcurrentModificationException.
        for(CacheEntry entry: videoList) {
            if(entry.getVid() == video.getVid()) {
                videoList.remove(entry);
                break;
            }
        }
    }

    public void clearAll() {
        // The in-memory entries are cleared also when no listener is set.
        if(cacheListener != null) {
            cacheListener.clear();
        }
        entries.clear();
    }

    /**
     * true sets the entry to state 1 and false sets it to 0, which makes the video available to
     * pollReadyVideos again. Only the first entry with that vid changes.
     */
    public void updateVideoState(VideoData video, boolean isActivated) {
        MainApplication.dbLock.readLock().lock();
        try {
            this.setEntryState(video, isActivated);
            if (cacheListener != null) {
                cacheListener.setUsed(video, isActivated);
            }
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
    }

    private synchronized void setEntryState(VideoData video, boolean isActivated) {
        List<CacheEntry> videoList = entries.get(video.getCategoryId());
        if(videoList == null) {
            return;
        }

        for(CacheEntry entry: videoList) {
            if(entry.getVid() == video.getVid()) {
                entry.setState(isActivated ? 1 : 0);
                break;
            }
        }
    }



    /**
     * One cached video with its category, vid and state, where 0 means ready to hand out and 1
     * means handed out or in use. It is an inner (non-static) class, so each instance holds a
     * reference to its FeedPreloadCache.
     */
    class CacheEntry {
        int category;
        long vid;
        int state;
        VideoData video;

        public CacheEntry(int category, long vid, VideoData video, int state) {
            this.category = category;
            this.vid = vid;
            this.video = video;
            this.state = state;
        }

        public long getVid() {
            return vid;
        }

        public VideoData getVideo() {
            return video;
        }

        public int getState() {
            return state;
        }

        /**
         * Returns this so a state change can be chained.
         */
        public CacheEntry setState(int state) {
            this.state = state;
            return this;
        }
    }
}
