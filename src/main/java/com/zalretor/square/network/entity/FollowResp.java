package com.zalretor.square.network.entity;

/**
 * Result of following or unfollowing a user: is_follow is "True" when now followed.
 */
public class FollowResp {
    private String is_follow;
    private String focus_uid;

    public String getIs_follow() {
        return is_follow;
    }

    public String getFocus_uid() {
        return focus_uid;
    }
}
