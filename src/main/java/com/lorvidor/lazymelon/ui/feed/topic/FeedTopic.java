package com.lorvidor.lazymelon.ui.feed.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * One hot topic of the feed's ranking (TopicList's "list"): a video collection ("vc") with its
 * title, watcher count, and the video to open, when the ranking embeds one.
 */
public class FeedTopic implements Parcelable {

    @SerializedName("vc_id")
    private String vcId;

    @SerializedName("title")
    private String title;

    @SerializedName("look_num")
    private long lookNum;

    @SerializedName("video_data")
    private VideoData videoData;

    public FeedTopic() {
    }

    protected FeedTopic(Parcel in) {
        vcId = in.readString();
        title = in.readString();
        lookNum = in.readLong();
        videoData = in.readParcelable(VideoData.class.getClassLoader());
    }

    public String getVcId() {
        return vcId;
    }

    /** The topic's id, which its videos are fetched by: its collection's vc_id. */
    public String getTopicId() {
        return vcId;
    }

    public String getTitle() {
        return title;
    }

    public long getLookNum() {
        return lookNum;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vcId);
        dest.writeString(title);
        dest.writeLong(lookNum);
        dest.writeParcelable(videoData, flags);
    }

    public static final Creator<FeedTopic> CREATOR = new Creator<FeedTopic>() {
        @Override
        public FeedTopic createFromParcel(Parcel in) {
            return new FeedTopic(in);
        }

        @Override
        public FeedTopic[] newArray(int size) {
            return new FeedTopic[size];
        }
    };
}
