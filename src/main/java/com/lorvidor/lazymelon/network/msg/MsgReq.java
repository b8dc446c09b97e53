/*
 * Holds one message type, which Gson writes under the key "type"; the no-argument constructor
 * leaves it at 0.
 */
package com.lorvidor.lazymelon.network.msg;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class MsgReq {

    @SerializedName("type")
    private int type;

    public MsgReq(int type) {
        this.type = type;
    }
    public MsgReq(){}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
