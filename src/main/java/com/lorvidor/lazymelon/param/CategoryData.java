package com.lorvidor.lazymelon.param;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the bar (category) lists: a bar, or a user or group row that the search reuses it for.
 * symbol tells the row kind to the adapters.
 */
public class CategoryData implements Serializable {
    public static final int OFFICIAL_FLAG = 1;

    private String category;
    @SerializedName("category_id")
    private int categoryId;
    private String announcement;
    private int follower;
    private int video;
    private int symbol;
    @SerializedName("is_followed")
    private boolean isFollowed;
    @SerializedName("bar_author_id")
    private long barAuthorId;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("avatar_uri")
    private String avatarUri;
    private String official_describe;
    private int is_official;
    private int is_alived;
    private String logo;
    @SerializedName("bar_percent")
    private int barPercent;
    @SerializedName("bar_level")
    private String barLevel;
    @SerializedName("level_title")
    private String levelTitle;
    @SerializedName("level_name")
    private String levelName;
    @SerializedName("level_description")
    private String levelDescription;
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("background_icon")
    private String backgroundIcon;
    @SerializedName("small_user_list")
    private List<CategoryOwnerData> smallUserList;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The bar's id, compared with FeedColumn.getCategoryId of the column on show.
     */
    public int getCategoryId2() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public int getVideo() {
        return video;
    }

    public int getSymbol() {
        return symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public boolean getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public long getBarAuthorId() {
        return barAuthorId;
    }

    public void setBarAuthorId(long barAuthorId) {
        this.barAuthorId = barAuthorId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getOfficial_describe() {
        return official_describe;
    }

    public void setOfficial_describe(String official_describe) {
        this.official_describe = official_describe;
    }

    public int getIs_official() {
        return is_official;
    }

    public int getIs_alived() {
        return is_alived;
    }

    public String getLogo() {
        return logo;
    }

    public int getBarPercent() {
        return barPercent;
    }

    public String getBarLevel() {
        return barLevel;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelDescription() {
        return levelDescription;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }

    public List<CategoryOwnerData> getSmallUserList() {
        return smallUserList;
    }
}
