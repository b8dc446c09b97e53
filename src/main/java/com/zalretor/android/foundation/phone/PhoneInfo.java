package com.zalretor.android.foundation.phone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device facts PhoneManager gathers, handed across processes by IPhoneManager.
 */
public class PhoneInfo implements Parcelable {

    private String imei;
    private String mac;
    private String udid;
    private String density;
    private String resolution;
    private String dpi;

    public PhoneInfo() {
    }

    protected PhoneInfo(Parcel in) {
        imei = in.readString();
        mac = in.readString();
        udid = in.readString();
        density = in.readString();
        resolution = in.readString();
        dpi = in.readString();
    }

    public static final Creator<PhoneInfo> CREATOR = new Creator<PhoneInfo>() {
        @Override
        public PhoneInfo createFromParcel(Parcel in) {
            return new PhoneInfo(in);
        }

        @Override
        public PhoneInfo[] newArray(int size) {
            return new PhoneInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(mac);
        dest.writeString(udid);
        dest.writeString(density);
        dest.writeString(resolution);
        dest.writeString(dpi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }
}
