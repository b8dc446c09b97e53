package com.lorvidor.lazymelon.network.video.view_complete;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Reports how long a video was watched (api/video/view_complete/), in seconds.
 */
public class VideoViewCompleteReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("duration")
    private long duration;

    public VideoViewCompleteReq(VideoData videoData, long duration) {
        this.vid = videoData.getVid();
        this.categoryId = videoData.getCategoryId();
        this.duration = duration;
    }
}
