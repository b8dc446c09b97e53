/*
 * Holds the videos of one feed column in a copy-on-write list, with a 1-based position that marks
 * the current video. It takes the column's category from its first video, and falls back to a
 * stored id once the list is empty.
 */
package com.lorvidor.lazymelon.libs.feed;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedColumn {
    /**
     * Public, and getVideos returns this same list, so callers change the column itself; the
     * copy-on-write list lets iteration run while such changes happen.
     */
    public CopyOnWriteArrayList<VideoData> videos;
    public int position;
    private int fallbackCategoryId;

    private boolean loaded = false;

    public FeedColumn(VideoData video) {
        videos = new CopyOnWriteArrayList<VideoData>();
        videos.add(video);
        this.position = 1; // position starts from 1
    }

    public FeedColumn(List<VideoData> initialVideos) {
        // The list is copied, so later changes to initialVideos do not reach this column.
        videos = new CopyOnWriteArrayList<VideoData>(initialVideos);
        this.position = 1; // position starts from 1
    }

    public FeedColumn(List<VideoData> initialVideos, int position) {
        videos = new CopyOnWriteArrayList<VideoData>(initialVideos);
        this.position = position;
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    public int getPosition() {
        return position;
    }

    public int getVideoCount() {
        return videos.size();
    }

    public VideoData getVideo(int index) {
        // An index at or past the end yields null instead of throwing.
        if (index >= videos.size()) return null;
        return videos.get(index);
    }

    public void clearVideos() {
        videos.clear();
    }

    public VideoData getCurrentVideo() {
        if (videos.size() == 0) return null;

        // Position is 1-based and clamped: 0 or 1 give the first video, and position 5 with three
        // videos gives index 2, the last one.
        if (position < 2) {
            return videos.get(0);
        } else {
            if (position - 1 >= videos.size()) {
                return videos.get(videos.size() - 1);
            } else {
                return videos.get(position - 1);
            }
        }
    }

    public String getCategoryName() {
        if (videos.size() == 0) return "";

        return videos.get(0).getCategory();
    }

    public int getCategoryId() {
        // An empty column, such as one built by insertColumnWithPosition, reports the fallback id,
        // which is 0 until setFallbackCategoryId is called.
        if (videos.size() == 0) return fallbackCategoryId;

        return videos.get(0).getCategoryId();
    }

    public void setFallbackCategoryId(int categoryId) {
        fallbackCategoryId = categoryId;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
