package com.zalretor.android.chocliz.repo.data.model;

import java.io.Serializable;

/**
 * An audio bullet comment on a video (cid): its voice (url, md5, duration in seconds), who left
 * it, and, on this device, where its voice file is (localPath). extra is "temp" for one recorded
 * here and not yet on the server, "error" for one that failed to play.
 */
public class Chocliz implements Serializable {
    public long comment_id;
    public long root_comment_id;
    public long cid;
    public long uid;
    public String nick_name;
    public String user_icon;
    public String city;
    public String mp3_url;
    public String md5;
    public int duration;
    public int unread_flag;
    public int is_alived;
    public String extra;
    public String ab;
    public transient String localPath;
}
