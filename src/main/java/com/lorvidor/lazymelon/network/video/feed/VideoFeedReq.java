package com.lorvidor.lazymelon.network.video.feed;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.MainApplication;

/**
 * Asks for a page of the video feed: how many videos, the app tag (only on the first page of a
 * start), the load direction, and whether it is the automatic next page. The channel and the
 * device come from the application.
 */
public class VideoFeedReq {
    @SerializedName("count")
    private int count;
    @SerializedName("app_tag")
    private String appTag;
    @SerializedName("load_dir")
    private String loadDir;
    @SerializedName("auto_next")
    private int autoNext;
    @SerializedName("pcid")
    private String pcid;
    @SerializedName("udid")
    private String udid;

    public VideoFeedReq(Context context, int count, String appTag, String loadDir) {
        this(context, count, appTag, loadDir, 0);
    }

    public VideoFeedReq(Context context, int count, String appTag, String loadDir, int autoNext) {
        this.count = count;
        this.appTag = appTag;
        this.loadDir = loadDir;
        this.autoNext = autoNext;
        MainApplication app = (MainApplication) context.getApplicationContext();
        this.pcid = app.getChannelName();
        this.udid = app.getUdid2();
    }
}
