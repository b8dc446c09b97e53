package com.lorvidor.lazymelon.network.report;

import com.google.gson.annotations.SerializedName;

/**
 * Names the user of a private chat that a ban or its lifting is about.
 */
public class ReportPrivateReq {
    @SerializedName("to_uid")
    private long toUid;

    public ReportPrivateReq(long toUid) {
        this.toUid = toUid;
    }
}
