/*
 * Holds one audio message that Gson reads from JSON, binding each field to the snake_case key in
 * its annotation. There are no setters, so the values come only from deserialization.
 */
package com.lorvidor.lazymelon.groupchat.model;

import com.google.gson.annotations.SerializedName;

public class AudioMessage {

    @SerializedName("duration")
    private int duration;

    @SerializedName("add_time")
    private long addTime;

    @SerializedName("uid")
    private String uid;

    @SerializedName("msg_id")
    private String msgId;

    @SerializedName("file_url")
    private String fileUrl;


    public int getDuration() {
        return duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUid() {
        return uid;
    }
}
