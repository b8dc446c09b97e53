/*
 * Holds a list of FeedTopic items and their update time, filled by Gson from "update_time" and
 * "list" and passed between components as a Parcelable.
 */
package com.lorvidor.lazymelon.ui.feed.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopicList implements Parcelable {

	/**
	 * Shared instance with null updateTime and null items.
	 */
	public static final TopicList EMPTY = new TopicList();

    @SerializedName("update_time")
    private String updateTime;

    @SerializedName("list")
    private List<FeedTopic> items;

    public TopicList() {
    }

    /**
     * Reads in the same order writeToParcel writes: the string first, then the typed list.
     */
    public TopicList(Parcel in) {
        updateTime = in.readString();
        items = new ArrayList<>();
        in.readTypedList(items, FeedTopic.CREATOR);
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<FeedTopic> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateTime);
        dest.writeTypedList(items);
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor.
     */
    public static final Creator<TopicList> CREATOR = new Creator<TopicList>() {
        @Override
        public TopicList createFromParcel(Parcel in) {
            return new TopicList(in);
        }

        @Override
        public TopicList[] newArray(int size) {
            return new TopicList[size];
        }
    };
}
