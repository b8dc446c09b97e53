package com.lorvidor.lazymelon.commonlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user the server answers a log-in with.
 */
public class LoginRsp implements Parcelable {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("phone")
    private String phone;
    @SerializedName("bind_nick_name")
    private String bindNickName;
    @SerializedName("user_icon")
    private String userIcon;
    @SerializedName("sex")
    private int sex;
    @SerializedName("uid")
    private long uid;
    @SerializedName("is_original")
    private int isOriginal;
    @SerializedName("user_role")
    private int userRole;
    @SerializedName("is_real_name")
    private int isRealName;
    @SerializedName("is_can_real_name")
    private boolean isCanRealName;
    @SerializedName("is_can_create_category")
    private boolean isCanCreateCategory;
    @SerializedName("need_update_user_profile")
    private int needUpdateUserProfile;
    @SerializedName("need_update_user_info")
    private int needUpdateUserInfo;
    @SerializedName("age_group")
    private int ageGroup;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBindNickName() {
        return bindNickName;
    }

    public void setBindNickName(String bindNickName) {
        this.bindNickName = bindNickName;
    }

    public String getUsericon() {
        return userIcon;
    }

    public void setUsericon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getIs_original() {
        return isOriginal;
    }

    public void setIs_original(int isOriginal) {
        this.isOriginal = isOriginal;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getIsRealName() {
        return isRealName;
    }

    public void setIsRealName(int isRealName) {
        this.isRealName = isRealName;
    }

    public boolean getIsCanRealName() {
        return isCanRealName;
    }

    public void setIsCanRealName(boolean isCanRealName) {
        this.isCanRealName = isCanRealName;
    }

    public boolean getIsCanCreateCategory() {
        return isCanCreateCategory;
    }

    public void setIsCanCreateCategory(boolean isCanCreateCategory) {
        this.isCanCreateCategory = isCanCreateCategory;
    }

    public int getNeedUpdateUserProfile() {
        return needUpdateUserProfile;
    }

    public int getNeedUpdateUserInfo() {
        return needUpdateUserInfo;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public static final Creator<LoginRsp> CREATOR = new Creator<LoginRsp>() {
        @Override
        public LoginRsp createFromParcel(Parcel in) {
            LoginRsp rsp = new LoginRsp();
            rsp.nickName = in.readString();
            rsp.openId = in.readString();
            rsp.phone = in.readString();
            rsp.bindNickName = in.readString();
            rsp.userIcon = in.readString();
            rsp.sex = in.readInt();
            rsp.uid = in.readLong();
            rsp.isOriginal = in.readInt();
            rsp.userRole = in.readInt();
            rsp.isRealName = in.readInt();
            rsp.isCanRealName = in.readInt() == 1;
            rsp.isCanCreateCategory = in.readInt() == 1;
            rsp.needUpdateUserProfile = in.readInt();
            rsp.needUpdateUserInfo = in.readInt();
            rsp.ageGroup = in.readInt();
            rsp.follower_num = in.readInt();
            rsp.is_followed = in.readInt() == 1;
            return rsp;
        }

        @Override
        public LoginRsp[] newArray(int size) {
            return new LoginRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(openId);
        dest.writeString(phone);
        dest.writeString(bindNickName);
        dest.writeString(userIcon);
        dest.writeInt(sex);
        dest.writeLong(uid);
        dest.writeInt(isOriginal);
        dest.writeInt(userRole);
        dest.writeInt(isRealName);
        dest.writeInt(isCanRealName ? 1 : 0);
        dest.writeInt(isCanCreateCategory ? 1 : 0);
        dest.writeInt(needUpdateUserProfile);
        dest.writeInt(needUpdateUserInfo);
        dest.writeInt(ageGroup);
        dest.writeInt(follower_num);
        dest.writeInt(is_followed ? 1 : 0);
    }

    // Bar search, related users: follower count and follow state of a searched user
    private int follower_num;
    private boolean is_followed;

    public int getFollowerNum() {
        return follower_num;
    }

    public boolean getIsFollowed() {
        return is_followed;
    }
}
