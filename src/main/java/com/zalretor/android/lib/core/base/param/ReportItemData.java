package com.zalretor.android.lib.core.base.param;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One report reason: its key (sent with the report), its name (shown) and whether the user ticked it.
 */
public class ReportItemData implements Serializable, Parcelable {
    public static final Creator<ReportItemData> CREATOR = new Creator<ReportItemData>() {
        @Override
        public ReportItemData createFromParcel(Parcel in) {
            ReportItemData item = new ReportItemData(in.readString(), in.readString());
            item.checked = in.readInt() != 0;
            return item;
        }

        @Override
        public ReportItemData[] newArray(int size) {
            return new ReportItemData[size];
        }
    };

    private String key;
    private String name;
    private boolean checked;

    public ReportItemData() {
    }

    public ReportItemData(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(checked ? 1 : 0);
    }

    public String getKey() { return key; }
    public String getName() { return name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
