/*
 * Describes a group chat as Gson reads it from JSON: the user, the group id and name, a group
 * audio link with its duration, the member count and list, and a nested AudioMessage under
 * msg_info. The fields have only getters.
 */
package com.lorvidor.lazymelon.groupchat.model;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.chatgroup.ChatUserBean;

import java.util.List;

/**
 * 群聊信息
 */

public class GroupDetail extends BaseMessage {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_icon")
    private String userIcon;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("group_audio")
    private String groupAudio;
    @SerializedName("duration")
    private int duration;
    @SerializedName("total_user_cnt")
    private int totalUserCnt;
    @SerializedName("users")
    private List<ChatUserBean> users;
    @SerializedName("msg_info")
    private AudioMessage msgInfo;

    /**
     * Gson calls this no-argument constructor, so type starts as 2. A JSON key named type would
     * still overwrite it, because Gson also binds the inherited private field.
     */
    public GroupDetail() {
        super(2);
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupAudio() {
        return groupAudio;
    }

    public int getDuration() {
        return duration;
    }

    public int getTotalUserCnt() {
        return totalUserCnt;
    }

    /**
     * Null when the JSON has no users key, since Gson leaves absent fields unset.
     */
    public List<ChatUserBean> getUsers() {
        return users;
    }

    public AudioMessage getMsgInfo() {
        return msgInfo;
    }
}
