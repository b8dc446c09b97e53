package com.zalretor.android.lib.core.base.param;

import java.io.Serializable;

/**
 * A comment as the comment calls answer it, with whom it replies to; thisDevice marks one
 * written on this device.
 */
public class CommentData implements Serializable {
    private long cid;
    private long commentId;
    private String content;
    private long addTime;
    private int is_original;
    private long reply_to;
    private long reply_to_uid;
    private String reply_to_nick_name;
    private String reply_to_user_icon;
    private String udid;
    private transient boolean thisDevice;

    public long getCid() { return cid; }
    public long getCommentId() { return commentId; }
    public String getContent() { return content; }
    public long getAddTime() { return addTime; }
    public void setAddTime(long addTime) { this.addTime = addTime; }
    public int getIs_original() { return is_original; }
    public void setIs_original(int is_original) { this.is_original = is_original; }
    public long getReply_to() { return reply_to; }
    public long getReply_to_uid() { return reply_to_uid; }
    public String getReply_to_nick_name() { return reply_to_nick_name; }
    public String getReply_to_user_icon() { return reply_to_user_icon; }
    public String getUdid() { return udid; }
    public void setUdid(String udid) { this.udid = udid; }
    public boolean isThisDevice() { return thisDevice; }
    public void setThisDevice(boolean thisDevice) { this.thisDevice = thisDevice; }
    public void setReply_to(long reply_to) { this.reply_to = reply_to; }
    public void setReply_to_uid(long reply_to_uid) { this.reply_to_uid = reply_to_uid; }
    public void setReply_to_nick_name(String reply_to_nick_name) { this.reply_to_nick_name = reply_to_nick_name; }
    public void setReply_to_user_icon(String reply_to_user_icon) { this.reply_to_user_icon = reply_to_user_icon; }
}
