package com.zalretor.android.lib.core.base.param.feed;

import java.io.Serializable;

/**
 * A user's profile as the author-info call answers it.
 */
public class AuthorInfoRsp implements Serializable {
    private long uid;
    private String nickName;
    private String userIcon;
    private int sex;
    private String location;
    private String age_tag_name;
    private long addTime;
    private int is_alived;
    private int is_follow;
    private int is_original;
    private int user_role;
    private long focus_count;
    private long followers_count;
    private long new_followers_count;
    private long user_favorite_count;
    private long userFlowerCount;
    private long videoCount;
    private long followCategoryCount;

    public long getUid() { return uid; }
    public String getNickName() { return nickName; }
    public String getUserIcon() { return userIcon; }
    public int getSex() { return sex; }
    public String getLocation() { return location; }
    public String getAge_tag_name() { return age_tag_name; }
    public long getAddTime() { return addTime; }
    public int getIs_alived() { return is_alived; }
    public int getIs_follow() { return is_follow; }
    public int getIs_original() { return is_original; }
    public int getUser_role() { return user_role; }
    public long getFocus_count() { return focus_count; }
    public long getFollowers_count() { return followers_count; }
    public long getNew_followers_count() { return new_followers_count; }
    public long getUser_favorite_count() { return user_favorite_count; }
    public long getUserFlowerCount() { return userFlowerCount; }
    public long getVideoCount() { return videoCount; }
    public long getFollowCategoryCount() { return followCategoryCount; }

    private long got_group_chat_like_num;

    public long getGot_group_chat_like_num() {
        return got_group_chat_like_num;
    }
}
