package com.lorvidor.lazymelon.network.video.share;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Counts a share of one video (api/video/share/).
 */
public class VideoShare {
    @SerializedName("vid")
    private long vid;
    @SerializedName("category_id")
    private int categoryId;

    public VideoShare(VideoData videoData) {
        this.vid = videoData.getVid();
        this.categoryId = videoData.getCategoryId();
    }
}
