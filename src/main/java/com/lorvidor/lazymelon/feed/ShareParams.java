/*
 * Collects the inputs for a share as a mutable builder-style bean: text fields, a link, thumbnail
 * and image bytes, video data, a share type, a mini-program configuration and a page URL. Each
 * setter assigns a field and returns this, so calls can be chained in any order. Nothing is
 * validated, and every field starts unset. isMiniProgramShareable is the only method that combines
 * fields.
 */
package com.lorvidor.lazymelon.feed;

import android.graphics.Bitmap;

import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.wechat.WXShareManager;

/**
 * A bean for the parameters of sharing operations.
 */
public class ShareParams {

    /**
     * A single shared instance built with every field unset; because setters mutate in place,
     * calling them on this constant changes it for all of its users.
     */
    public static final ShareParams DEFAULT = new ShareParams();

    /**
     * A separate shared instance, also left entirely unset; it is a distinct object from DEFAULT,
     * so the two are not equal by reference.
     */
    public static final ShareParams BLANK = new ShareParams();

    /** Title of sharing contents. */
    private String title;

    /** Description of sharing contents. */
    private String description;

    /** Web page URL to be shared. */
    private String link;

    /** Thumbnail image of the sharing contents. */
    private Bitmap thumbnail;

    /** Image bytes of the share contents. */
    private byte[] imageBytes;

    /**
     * Null until setShareType is called; isMiniProgramShareable treats null as different from
     * SCENETIMELINE.
     */
    private WXShareManager.ShareType shareType;

    /**
     * The video data being shared, null until setVideo is called.
     */
    private VideoData video;

    /**
     * Null until setMiniProgram is called; a null value makes isMiniProgramShareable return false.
     */
    private GetShareInfoRsp.MiniProgramConfig miniProgram;

    /**
     * Defaults to false until setSilent is called.
     */
    private boolean silent;

    /**
     * Null until setPageUrl is called.
     */
    private String pageUrl;

    public String getTitle() {
        return title;
    }

    public ShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareParams setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getLink() {
        return link;
    }

    public ShareParams setLink(String link) {
        this.link = link;
        return this;
    }

    public VideoData getVideo() {
        return video;
    }

    public ShareParams setVideo(VideoData video) {
        this.video = video;
        return this;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public ShareParams setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public ShareParams setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        return this;
    }

    public WXShareManager.ShareType getShareType() {
        return shareType;
    }

    public ShareParams setShareType(WXShareManager.ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public GetShareInfoRsp.MiniProgramConfig getMiniProgram() {
        return miniProgram;
    }

    public ShareParams setMiniProgram(GetShareInfoRsp.MiniProgramConfig miniProgram) {
        this.miniProgram = miniProgram;
        return  this;
    }

    public ShareParams setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public ShareParams setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    /**
     * Returns true only when a mini-program config is present and the share type is not
     * SCENETIMELINE. For example, a set config with a null share type gives true, the same config
     * with SCENETIMELINE gives false, and no config gives false whatever the type.
     */
    public boolean isMiniProgramShareable() {
        return miniProgram != null
                && shareType != WXShareManager.ShareType.SCENETIMELINE;
    }
}
