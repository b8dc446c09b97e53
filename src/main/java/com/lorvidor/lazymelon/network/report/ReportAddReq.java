package com.lorvidor.lazymelon.network.report;

import com.google.gson.annotations.SerializedName;

/**
 * A report: the target (vid, by type), the checked reason keys joined with commas, the user's note,
 * and the device and app it comes from.
 */
public class ReportAddReq {
    @SerializedName("vid")
    private String vid;
    @SerializedName("udid")
    private String udid;
    @SerializedName("categories")
    private String categories;
    @SerializedName("channel")
    private String channel;
    @SerializedName("v_name")
    private String versionName;
    @SerializedName("v_code")
    private String versionCode;
    @SerializedName("feedback")
    private String feedback;
    @SerializedName("type")
    private int type;

    public ReportAddReq(String vid, String udid, String categories, String channel, String versionName,
                        String versionCode, String feedback, int type) {
        this.vid = vid;
        this.udid = udid;
        this.categories = categories;
        this.channel = channel;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.feedback = feedback;
        this.type = type;
    }
}
