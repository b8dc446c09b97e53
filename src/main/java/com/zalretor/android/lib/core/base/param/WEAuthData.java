package com.zalretor.android.lib.core.base.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What WeChat's OAuth answers: the access token and the user's openid. It travels in intents.
 */
public class WEAuthData implements Parcelable {
    public String access_token;
    public String openid;

    public static final Creator<WEAuthData> CREATOR = new Creator<WEAuthData>() {
        @Override
        public WEAuthData createFromParcel(Parcel in) {
            WEAuthData data = new WEAuthData();
            data.access_token = in.readString();
            data.openid = in.readString();
            return data;
        }

        @Override
        public WEAuthData[] newArray(int size) {
            return new WEAuthData[size];
        }
    };

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
        dest.writeString(openid);
    }
}
