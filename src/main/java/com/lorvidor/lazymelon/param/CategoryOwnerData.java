package com.lorvidor.lazymelon.param;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of a bar's creators, shown beside the bar's title.
 */
public class CategoryOwnerData implements Serializable {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("bar_author_id")
    private long barAuthorId;

    public String getNickName() {
        return nickName;
    }

    public long getBarAuthorId() {
        return barAuthorId;
    }
}
