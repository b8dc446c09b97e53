/*
 * Contract for persisting feed videos: bulk save, delete one, clear, and toggle a video's used
 * flag.
 */
package com.lorvidor.lazymelon.util.videocache;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface VideoCacheStore {
    boolean saveVideos(List<VideoData> videoList);
    boolean deleteVideo(VideoData videoData);
    void clear();
    void setUsed(VideoData videoData, boolean use);
}
