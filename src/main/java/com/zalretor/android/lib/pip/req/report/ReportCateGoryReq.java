package com.zalretor.android.lib.pip.req.report;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the report reasons of one kind of content.
 */
public class ReportCateGoryReq {
    @SerializedName("type")
    private int type;

    public ReportCateGoryReq(int type) {
        this.type = type;
    }
}
