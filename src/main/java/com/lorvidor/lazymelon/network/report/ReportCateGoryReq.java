package com.lorvidor.lazymelon.network.report;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the report reasons of one kind of target (type: 0 video, 2 private chat user, 3 group...).
 */
public class ReportCateGoryReq {
    @SerializedName("type")
    private int type;

    public ReportCateGoryReq(int type) {
        this.type = type;
    }
}
