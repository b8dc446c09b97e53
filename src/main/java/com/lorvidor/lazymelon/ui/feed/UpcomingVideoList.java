/*
 * Holds the first video of each feed group to the right of the current column. refill rebuilds it
 * from VideoFeedCache and FeedPositionTracker, and reset empties it. getVideos returns the live
 * list, so a later refill changes what callers already hold.
 */
package com.lorvidor.lazymelon.ui.feed;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

public class UpcomingVideoList {

    List<VideoData> videos = new ArrayList<>();
    private static UpcomingVideoList instance = new UpcomingVideoList();

    private UpcomingVideoList() {

    }

    public static UpcomingVideoList getInstance() {
        return instance;
    }

    public void refill() {
        clearVideos();
        int groupCount = VideoFeedCache.getInstance().getGroupCount();
        int nextColumn = FeedPositionTracker.getInstance().getCurrentColumn() + 1;
        // For example, with 5 groups and current column 2, nextColumn is 3 and the list gets
        // element 0 of groups 3 and 4; when the current column is the last one, the list stays
        // empty.
        if (groupCount > nextColumn) {
            for (int i = nextColumn; i < VideoFeedCache.getInstance().getGroupCount(); i++) {
                videos.add(VideoFeedCache.getInstance().getGroup(i).get(0));
            }
        }
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    public void reset() {
        clearVideos();
    }

    private void clearVideos() {
        videos.clear();
    }
}
