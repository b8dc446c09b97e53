/*
 * Builds query parameters for a paged message request: a type, a page length and an optional start
 * id. toMap turns these into the string map passed on to NetworkReq.
 */
package com.lorvidor.lazymelon.network.msg;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class MsgH5Req extends NetworkReq {

    private int type;

    @SerializedName("length")
    private int length;
    @SerializedName("start_id")
    private Long startId;

    public MsgH5Req(String url, int type, int length) {
        super(url);
        this.type = type;
        this.length = length;
        this.startId = null;
    }

    /**
     * Passing a start id asks for the page that begins at that id.
     */
    public MsgH5Req(String url, int type, int length, long startId) {
        super(url);
        this.type = type;
        this.length = length;
        this.startId = startId;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("length", String.valueOf(length));
        // With the three-argument constructor startId is null, and the parameter is left
        // out.
        if (startId != null) params.put("start_id", String.valueOf(startId));
        // Map order is not fixed, because HashMap is used. Example: type 3, length 20, start id
        // 100 gives length=20, start_id=100, type=3.
        params.put("type", String.valueOf(type));
        return params;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
