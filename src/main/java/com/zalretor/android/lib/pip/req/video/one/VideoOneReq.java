package com.zalretor.android.lib.pip.req.video.one;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for one video by id, with where the request comes from.
 */
public class VideoOneReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("from")
    private String from;
    @SerializedName("type")
    private Long type;
    @SerializedName("vc_id")
    private String vcId;

    public VideoOneReq(long vid) {
        this.vid = vid;
    }

    public VideoOneReq(long vid, String from) {
        this.vid = vid;
        this.from = from;
    }

    public VideoOneReq(long vid, String from, Long type, String vcId) {
        this.vid = vid;
        this.from = from;
        this.type = type;
        this.vcId = vcId;
    }
}
