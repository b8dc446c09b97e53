package com.zalretor.comment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A top-level comment of a video as the comment list answers it, with its first replies.
 */
public class FeedSubComment implements Serializable {
    private long comment_id;
    private long uid;
    private String udid;
    private String nick_name;
    private String user_icon;
    private String content;
    private int digg_num;
    private long add_time;
    private boolean is_favorite;
    private int is_original;
    private int userRole;
    private int is_alived;
    private int is_author;
    private int view_num;
    private long reply_to;
    private int comment_type;
    private int reply_count;
    private List<SubComment> reply_comments;
    public long getComment_id() { return comment_id; }
    public void setComment_id(long comment_id) { this.comment_id = comment_id; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getUdid() { return udid; }
    public void setUdid(String udid) { this.udid = udid; }
    public String getNick_name() { return nick_name; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }
    public String getUser_icon() { return user_icon; }
    public void setUser_icon(String user_icon) { this.user_icon = user_icon; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getDigg_num() { return digg_num; }
    public void setDigg_num(int digg_num) { this.digg_num = digg_num; }
    public long getAdd_time() { return add_time; }
    public void setAdd_time(long add_time) { this.add_time = add_time; }
    public boolean isIs_favorite() { return is_favorite; }
    public void setIs_favorite(boolean is_favorite) { this.is_favorite = is_favorite; }
    public int getIs_original() { return is_original; }
    public void setIs_original(int is_original) { this.is_original = is_original; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public int getIs_alived() { return is_alived; }
    public void setIs_alived(int is_alived) { this.is_alived = is_alived; }
    public int getIs_author() { return is_author; }
    public void setIs_author(int is_author) { this.is_author = is_author; }
    public int getView_num() { return view_num; }
    public void setView_num(int view_num) { this.view_num = view_num; }
    public long getReply_to() { return reply_to; }
    public void setReply_to(long reply_to) { this.reply_to = reply_to; }
    public int getComment_type() { return comment_type; }
    public void setComment_type(int comment_type) { this.comment_type = comment_type; }
    public int getReply_count() { return reply_count; }
    public void setReply_count(int reply_count) { this.reply_count = reply_count; }
    public List<SubComment> getReply_comments() { return reply_comments; }
    public void setReply_comments(List<SubComment> reply_comments) { this.reply_comments = reply_comments; }

    /** A reply shown under its top-level comment. */
    public static class SubComment implements Serializable {
        private long comment_id;
        private long uid;
        private String udid;
        private String nick_name;
        private String user_icon;
        private String content;
        private int digg_num;
        private long add_time;
        private boolean is_favorite;
        private int is_original;
        private int userRole;
        private int is_alived;
        private int is_author;
        private long reply_to;
        private long reply_to_uid;
        private String reply_to_nick_name;
        private String reply_to_user_icon;
        public long getComment_id() { return comment_id; }
        public void setComment_id(long comment_id) { this.comment_id = comment_id; }
        public long getUid() { return uid; }
        public void setUid(long uid) { this.uid = uid; }
        public String getUdid() { return udid; }
        public void setUdid(String udid) { this.udid = udid; }
        public String getNick_name() { return nick_name; }
        public void setNick_name(String nick_name) { this.nick_name = nick_name; }
        public String getUser_icon() { return user_icon; }
        public void setUser_icon(String user_icon) { this.user_icon = user_icon; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public int getDigg_num() { return digg_num; }
        public void setDigg_num(int digg_num) { this.digg_num = digg_num; }
        public long getAdd_time() { return add_time; }
        public void setAdd_time(long add_time) { this.add_time = add_time; }
        public boolean isIs_favorite() { return is_favorite; }
        public void setIs_favorite(boolean is_favorite) { this.is_favorite = is_favorite; }
        public int getIs_original() { return is_original; }
        public void setIs_original(int is_original) { this.is_original = is_original; }
        public int getUserRole() { return userRole; }
        public void setUserRole(int userRole) { this.userRole = userRole; }
        public int getIs_alived() { return is_alived; }
        public void setIs_alived(int is_alived) { this.is_alived = is_alived; }
        public int getIs_author() { return is_author; }
        public void setIs_author(int is_author) { this.is_author = is_author; }
        public long getReply_to() { return reply_to; }
        public void setReply_to(long reply_to) { this.reply_to = reply_to; }
        public long getReply_to_uid() { return reply_to_uid; }
        public void setReply_to_uid(long reply_to_uid) { this.reply_to_uid = reply_to_uid; }
        public String getReply_to_nick_name() { return reply_to_nick_name; }
        public void setReply_to_nick_name(String reply_to_nick_name) { this.reply_to_nick_name = reply_to_nick_name; }
        public String getReply_to_user_icon() { return reply_to_user_icon; }
        public void setReply_to_user_icon(String reply_to_user_icon) { this.reply_to_user_icon = reply_to_user_icon; }
    }
}
