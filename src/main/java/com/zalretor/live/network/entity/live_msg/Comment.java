package com.zalretor.live.network.entity.live_msg;

import android.content.Context;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;

/**
 * One row of the room's comment list; type picks its holder (live_danmu, live_notice, live_share, live_star, live_voice_danmu...).
 */
public class Comment {

    private long uid;
    private String name;
    private String icon;
    private int level;
    private String type;
    private String text;
    private String updateNotice;
    private String msgId;
    private String audioUrl;
    private int audioStatus;
    private int duration;
    private String md5;
    private int starStatus;
    private boolean hideStarView;
    private boolean defaultComment;
    private int defaultCommentPos;
    private int position;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdateNotice() {
        return updateNotice;
    }

    public void setUpdateNotice(String updateNotice) {
        this.updateNotice = updateNotice;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(int audioStatus) {
        this.audioStatus = audioStatus;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStarStatus() {
        return starStatus;
    }

    public void setStarStatus(int starStatus) {
        this.starStatus = starStatus;
    }

    public boolean isHideStarView() {
        return hideStarView;
    }

    public void setHideStarView(boolean hideStarView) {
        this.hideStarView = hideStarView;
    }

    public boolean isDefaultComment() {
        return defaultComment;
    }

    public void setDefaultComment(boolean defaultComment) {
        this.defaultComment = defaultComment;
    }

    public int getDefaultCommentPos() {
        return defaultCommentPos;
    }

    public void setDefaultCommentPos(int defaultCommentPos) {
        this.defaultCommentPos = defaultCommentPos;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private static Comment audio(long uid, String name, String icon, String url, int duration, String md5, String type,
            String msgId, int level) {
        Comment comment = new Comment();
        comment.uid = uid;
        comment.name = name;
        comment.icon = icon;
        comment.audioUrl = url;
        comment.duration = duration;
        comment.md5 = md5;
        comment.type = type;
        comment.msgId = msgId;
        comment.level = level;
        return comment;
    }

    public static Comment buildAudioPayComment(long uid, String name, int audioStatus, String url, int duration, int level,
            String md5, String type, String msgId) {
        Comment comment = audio(uid, name, null, url, duration, md5, type, msgId, level);
        comment.audioStatus = audioStatus;
        return comment;
    }

    public static Comment buildCommonAudioComment(long uid, String name, String icon, String url, int duration, String md5,
            String type, String msgId, int level) {
        return audio(uid, name, icon, url, duration, md5, type, msgId, level);
    }

    /** The signed-in user's own voice danmu, under their nickname. */
    public static Comment buildSelfAudioComment(int uid, String url, int duration, String md5, String type, int level) {
        Context app = AppContextHolder.getAppContext();
        return audio(uid, UserInfoManager.getNickName(app), UserInfoManager.getUserIcon(app), url, duration, md5, type, null, level);
    }

    public static Comment buildUpdateNotice(String notice, String type) {
        Comment comment = new Comment();
        comment.updateNotice = notice;
        comment.type = type;
        return comment;
    }

    public static Comment buildUserActionComment(String name, long uid, String icon, int level, String type,
            boolean hideStarView) {
        Comment comment = new Comment();
        comment.name = name;
        comment.uid = uid;
        comment.icon = icon;
        comment.level = level;
        comment.type = type;
        comment.hideStarView = hideStarView;
        return comment;
    }
}
