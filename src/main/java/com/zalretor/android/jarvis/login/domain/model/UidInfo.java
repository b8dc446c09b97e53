/*
 * Wraps the single uid that the phone and WeChat login calls return. It is Parcelable so it can
 * travel inside a Bundle or Intent.
 */
package com.zalretor.android.jarvis.login.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UidInfo implements Parcelable {

    @SerializedName("uid")
    long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Reads back the one long that writeToParcel writes; a new field has to be added at the same
     * position in both.
     */
    protected UidInfo(Parcel in) {
        uid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected parcel constructor.
     */
    public static final Creator<UidInfo> CREATOR = new Creator<UidInfo>() {
        @Override
        public UidInfo createFromParcel(Parcel in) {
            return new UidInfo(in);
        }

        @Override
        public UidInfo[] newArray(int size) {
            return new UidInfo[size];
        }
    };
}
