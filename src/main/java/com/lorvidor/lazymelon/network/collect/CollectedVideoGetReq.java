package com.lorvidor.lazymelon.network.collect;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a page of the user's liked videos; later pages start before the operation time of the
 * last one shown.
 */
public class CollectedVideoGetReq {
    @SerializedName("count")
    private long count;
    @SerializedName("operation_time")
    private Long operationTime;

    public CollectedVideoGetReq(long count) {
        this.count = count;
    }

    public CollectedVideoGetReq(long count, long operationTime) {
        this.count = count;
        this.operationTime = operationTime;
    }
}
