/*
 * Holds a user's account profile as returned by fetchUserInfo, with Gson filling fields from the
 * JSON keys in each annotation. It is also Parcelable: writeToParcel and the parcel constructor
 * move the eleven fields in one fixed sequence of seven strings, one long and three ints. The two
 * must stay in step, because a Parcel stores values by position, not by name.
 */
package com.zalretor.android.jarvis.login.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {

    @SerializedName("username")
    public String userName = "";
    @SerializedName("phone")
    public String phone = "";
    @SerializedName("birthday")
    public String birthday = "";
    /**
     * The JSON key here is "D", not "city_name", so the server's key for this field differs from
     * the field name.
     */
    @SerializedName("D")
    public String city_name = "";
    @SerializedName("nickname")
    public String nickname = "";
    @SerializedName("avatar_url")
    public String avatar_url = "";
    @SerializedName("province_name")
    public String province_name = "";
    @SerializedName("uid")
    public long uid = 0;
    @SerializedName("city_id")
    public int city_id = 0;
    @SerializedName("province_id")
    public int province_id = 0;
    @SerializedName("sex")
    public int sex = 0;

    /**
     * Keeps the field defaults of empty strings and zero, which Gson relies on when it builds an
     * instance before filling it.
     */
    public UserInfo() {
    }

    /**
     * Reads in exactly the sequence writeToParcel writes. If one read is moved, for example
     * readInt before readLong, later fields get shifted or corrupted values. Strings written as
     * null come back as null here, not as the empty default.
     */
    protected UserInfo(Parcel in) {
        userName = in.readString();
        phone = in.readString();
        birthday = in.readString();
        city_name = in.readString();
        nickname = in.readString();
        avatar_url = in.readString();
        province_name = in.readString();
        uid = in.readLong();
        city_id = in.readInt();
        province_id = in.readInt();
        sex = in.readInt();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Sets all eleven fields directly and stores null arguments as given, so the empty-string
     * defaults do not apply on this path.
     */
    public UserInfo(String userName, String phone, String birthday, String city_name, String nickname, String avatar_url, String province_name, long uid, int city_id, int province_id, int sex) {
        this.userName = userName;
        this.phone = phone;
        this.birthday = birthday;
        this.city_name = city_name;
        this.nickname = nickname;
        this.avatar_url = avatar_url;
        this.province_name = province_name;
        this.uid = uid;
        this.city_id = city_id;
        this.province_id = province_id;
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added to the class must be written here and read at the same position in the parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(phone);
        dest.writeString(birthday);
        dest.writeString(city_name);
        dest.writeString(nickname);
        dest.writeString(avatar_url);
        dest.writeString(province_name);
        dest.writeLong(uid);
        dest.writeInt(city_id);
        dest.writeInt(province_id);
        dest.writeInt(sex);
    }
}
