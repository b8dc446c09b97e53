package com.lorvidor.lazymelon.network.video.feed;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.param.AppData;

/**
 * Asks for a page of one category's videos (api/video/get/feed/category/): how many, which
 * category (or page), the app tag on the first load, the direction ("right" for the next page
 * of a row), and the video collection (vc) it follows, if any.
 */
public class VideoCategoryFeedReq {
    @SerializedName("pcid")
    private String pcid;
    @SerializedName("count")
    private int count;
    @SerializedName("category_id")
    private long categoryId;
    @SerializedName("tag")
    private String tag;
    @SerializedName("direction")
    private String direction;
    @SerializedName("ref_id")
    private String refId;

    public VideoCategoryFeedReq(Context context, int count, long categoryId, String tag, String direction) {
        AppData appData = AppData.getInstance(context);
        this.pcid = appData.getPcId();
        this.count = count;
        this.categoryId = categoryId;
        this.tag = tag;
        this.direction = direction;
    }

    public VideoCategoryFeedReq(Context context, int count, long categoryId, String tag, String direction, String refId) {
        this(context, count, categoryId, tag, direction);
        this.refId = refId;
    }
}
