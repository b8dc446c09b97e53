/*
 * Holds a group chat invitation parsed by Gson: the group id, a duration, an h5_url link and the
 * inviting user in a nested InviteUser. The constructor tags the message with type 1.
 */
package com.lorvidor.lazymelon.groupchat.model;

import com.google.gson.annotations.SerializedName;

/**
 * 群聊邀请信息
 */
public class GroupInviteMessage extends BaseMessage {

    @SerializedName("duration")
    private int duration;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("invite_info")
    private InviteUser inviteInfo;
    @SerializedName("h5_url")
    private String h5Url;

    public GroupInviteMessage() {
        super(1);
    }

    public int getDuration() {
        return duration;
    }

    public String getGroupId() {
        return groupId;
    }

    public InviteUser getInviteInfo() {
        return inviteInfo;
    }

    public String getH5Url() {
        return h5Url;
    }

    /**
     * Holds the inviter details found under invite_info; here uid is stored as a long rather than
     * the String used by AudioMessage.uid.
     */
    public static class InviteUser {
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("uid")
        private long uid;
        @SerializedName("user_icon")
        private String userIcon;

        public String getNickName() {
            return nickName;
        }

        public long getUid() {
            return uid;
        }

        public String getUserIcon() {
            return userIcon;
        }
    }
}
