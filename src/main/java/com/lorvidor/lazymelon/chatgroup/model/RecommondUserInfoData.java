package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class RecommondUserInfoData implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
