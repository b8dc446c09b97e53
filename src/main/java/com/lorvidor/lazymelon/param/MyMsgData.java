package com.lorvidor.lazymelon.param;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the user's message list; type picks the row kind.
 */
public class MyMsgData {
    private int type;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("user_icon")
    private String userIcon;
    private String message;
    private String content;
    private String cover;
    @SerializedName("add_time")
    private long addTime;

    public int getType() {
        return type;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getMessage() {
        return message;
    }

    public String getCotent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getAddTime() {
        return addTime;
    }
}
