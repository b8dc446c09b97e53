package com.lorvidor.lazymelon.network.video.view;

import com.google.gson.annotations.SerializedName;

/**
 * Where to download a video from (answer to api/video/download/).
 */
public class VideoDownRsp {
    @SerializedName("down_url")
    private String downUrl;

    public String getDownUrl() {
        return downUrl;
    }
}
