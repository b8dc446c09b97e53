package com.zalretor.android.lib.core.base.param.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalretor.android.lib.stone.Stone;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One feed item as the server sends it: a video (or, with an object set, an ad or another card),
 * its author, counts and log fields, plus the play state the client keeps beside it. It travels
 * in intents and bundles as its serialized form; the card object does not travel.
 */
public class VideoData implements Serializable, Parcelable {
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return (VideoData) in.readSerializable();
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    private long vid;
    private long cid;
    private int categoryId;
    private String category;
    private String category_type;
    private String type;
    private String desc;
    private String logo;
    private String blur;
    private String gifUrl;
    private String play_url;
    private String h265_play_url;
    private boolean h265;
    private int width;
    private int height;
    private int duration;
    private int videoSize;
    private long add_time;
    private long operationTime;
    private long authorId;
    private int authorType = -1;
    private String nickName;
    private String icon;
    private int is_alived;
    private int is_original;
    private boolean favorite;
    private long favoriteNum;
    private int commentNum;
    private long shareNum;
    private long playNum;
    private int score = -1;
    private String ab;
    private String strategy;
    private String extra;
    private String impressionId;
    private boolean isPush;
    private String vc_id;
    private VcCardBean vcCard;
    private int cur_topic_len;
    private int cur_topic_vid_idx;
    private DebugInfo debugInfo;
    private transient Object object;
    private transient boolean ready;

    /** A video item: set and not a card that carries an object (an ad). */
    public static boolean isVideo(VideoData data) {
        return data != null && data.getObject() == null;
    }

    /** Takes every field of the other item (a fresh copy of the same video from the server). */
    public void copy(VideoData other) {
        for (Field field : VideoData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The H.265 address when the item is H.265 and has one, else the original one. */
    public String getPlayUrl() {
        return h265 && !TextUtils.isEmpty(h265_play_url) ? h265_play_url : play_url;
    }

    public String getOriginPlayUrl() {
        return play_url;
    }

    public void setPlayUrl(String playUrl) {
        this.play_url = playUrl;
    }

    public String getH265PlayUrl() {
        return h265_play_url;
    }

    public void setH265PlayUrl(String h265PlayUrl) {
        this.h265_play_url = h265PlayUrl;
    }

    /** Drops the play addresses the server returned (they expire), before fresh ones are set. */
    public void clearReturnedUrl() {
        play_url = null;
        h265_play_url = null;
    }

    private String cachePath(String suffix) {
        return Stone.get().obtainFolder("video_cache").getStoragePath() + File.separator + vid + suffix;
    }

    /** The file the preloader writes the start of the video to. */
    public String getLocalUrl() {
        return cachePath(".tmp");
    }

    /** The file of the whole downloaded video. */
    public String getCompleteUrl() {
        return cachePath(".mp4");
    }

    public void increasePlayNum() {
        playNum++;
    }

    public String getDebugString() {
        return debugInfo == null ? "" : debugInfo.toString();
    }

    /** Two items are the same video when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof VideoData && ((VideoData) other).vid == vid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(vid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public long getVid() { return vid; }
    public void setVid(long vid) { this.vid = vid; }
    public long getCid() { return cid; }
    public int getCategoryId() { return categoryId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCategory_type() { return category_type; }
    public void setCategory_type(String category_type) { this.category_type = category_type; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDesc() { return desc; }
    public String getLogo() { return logo; }
    public String getBlur() { return blur; }
    public String getGifUrl() { return gifUrl; }
    public boolean getH265() { return h265; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getDuration() { return duration; }
    public int getVideoSize() { return videoSize; }
    public long getAdd_time() { return add_time; }
    public long getOperationTime() { return operationTime; }
    public long getAuthorId() { return authorId; }
    public void setAuthorId(long authorId) { this.authorId = authorId; }
    public int getAuthorType() { return authorType; }
    public String getNickName() { return nickName; }
    public String getIcon() { return icon; }
    public int getIs_alived() { return is_alived; }
    public int getIs_original() { return is_original; }
    public void setIs_original(int is_original) { this.is_original = is_original; }
    public boolean getFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public long getFavoriteNum() { return favoriteNum; }
    public void setFavoriteNum(long favoriteNum) { this.favoriteNum = favoriteNum; }
    public int getCommentNum() { return commentNum; }
    public void setCommentNum(int commentNum) { this.commentNum = commentNum; }
    public long getShareNum() { return shareNum; }
    public void setShareNum(long shareNum) { this.shareNum = shareNum; }
    public long getPlayNum() { return playNum; }
    public int getScore() { return score; }
    public String getAb() { return ab; }
    public String getStrategy() { return strategy; }
    public String getExtra() { return extra; }
    public String getImpressionId() { return impressionId; }
    public boolean getIsPush() { return isPush; }
    public void setIsPush(boolean isPush) { this.isPush = isPush; }
    public String getVc_id() { return vc_id; }
    public void setVc_id(String vc_id) { this.vc_id = vc_id; }
    public VcCardBean getVcCard() { return vcCard; }
    public int getCur_topic_len() { return cur_topic_len; }
    public void setCur_topic_len(int cur_topic_len) { this.cur_topic_len = cur_topic_len; }
    public int getCur_topic_vid_idx() { return cur_topic_vid_idx; }
    public DebugInfo getDebugInfo() { return debugInfo; }
    public Object getObject() { return object; }
    public boolean isReady() { return ready; }
    public void setReady(boolean ready) { this.ready = ready; }

    /** The recommender's numbers for this video against the average, shown on the debug page. */
    public static class DebugInfo implements Serializable {
        public String v_cate1;
        public String v_client_show_num;
        public String avg_v_client_show_num;
        public String v_ep_rate;
        public String avg_v_ep_rate;
        public String v_end_rate;
        public String avg_v_end_rate;
        public String v_action_rate;
        public String avg_v_action_rate;

        @Override
        public String toString() {
            return "DebugInfo{v_cate1=" + v_cate1 + ", v_client_show_num=" + v_client_show_num
                    + ", avg_v_client_show_num=" + avg_v_client_show_num
                    + ", v_ep_rate=" + v_ep_rate + ", avg_v_ep_rate=" + avg_v_ep_rate
                    + ", v_end_rate=" + v_end_rate + ", avg_v_end_rate=" + avg_v_end_rate
                    + ", v_action_rate=" + v_action_rate + ", avg_v_action_rate=" + avg_v_action_rate + "}";
        }
    }

    private int user_role;

    public int getUser_role() { return user_role; }

    public void setUser_role(int user_role) { this.user_role = user_role; }
}
