package com.zalretor.square.network.entity;

/**
 * Whether the current user follows focus_uid: is_follow is "1" when followed.
 */
public class FollowStatusResp {
    private String is_follow;
    private String focus_uid;

    public String getIs_follow() {
        return is_follow;
    }

    public String getFocus_uid() {
        return focus_uid;
    }
}
