package com.lorvidor.lazymelon.network.news;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's discussion entries (a comment or, type 1, a reply) on a video: its text, the
 * video's cover, views and time; checked is the list's own selection mark.
 */
public class MyDiscussionRep {
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    @SerializedName("cover")
    private String cover;
    @SerializedName("view_num")
    private long viewNum;
    @SerializedName("add_time")
    private long addTime;
    private transient boolean checked;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getViewNum() {
        return viewNum;
    }

    public long getAddTime() {
        return addTime;
    }

    public boolean isChecked() {
        return checked;
    }
}
