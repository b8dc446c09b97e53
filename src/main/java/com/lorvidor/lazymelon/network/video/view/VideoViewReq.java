package com.lorvidor.lazymelon.network.video.view;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Names one video for a view report (api/video/view/) or its download URL (api/video/download/).
 */
public class VideoViewReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("category_id")
    private int categoryId;

    public VideoViewReq(long vid) {
        this.vid = vid;
    }

    public VideoViewReq(VideoData videoData) {
        this.vid = videoData.getVid();
        this.categoryId = videoData.getCategoryId();
    }
}
