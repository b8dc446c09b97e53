package com.lorvidor.lazymelon.network.video.square;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

/**
 * A page of the square's videos (api/square/list/video/): the videos, the cursor to continue
 * after, and whether more follow (1) or not (0).
 */
public class SquareVideoListRsp {
    @SerializedName("list")
    private List<VideoData> videoDataList;
    private long last_post_id;
    private int has_more;

    public List<VideoData> getVideoDataList() {
        return videoDataList;
    }

    public long getLast_post_id() {
        return last_post_id;
    }

    public int getHas_more() {
        return has_more;
    }
}
