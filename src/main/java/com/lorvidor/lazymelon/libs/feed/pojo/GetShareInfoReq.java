/*
 * Carries the fields of a share-info request. The SerializedName annotations fix the JSON keys
 * Gson uses for each field. The full constructor also fills udid from the app-wide manager, while
 * the no-argument constructor leaves every field at its default.
 */
package com.lorvidor.lazymelon.libs.feed.pojo;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.AppManger;

public class GetShareInfoReq {
    @SerializedName("vid")
    private long vid;

    @SerializedName("category_id")
    private long category_id;

    @SerializedName("comment_id")
    private long comment_id;

    @SerializedName("share_type")
    private int share_type;

    @SerializedName("udid")
    private String udid;

    public GetShareInfoReq() {}

    /**
     * Builds a request that carries only a share type; vid, category_id and comment_id are 0, and
     * udid is still filled.
     */
    public GetShareInfoReq(int shareType) {
        this(0L, 0L, 0L, shareType);
    }

    public GetShareInfoReq(long vid, long category_id, long comment_id, int share_type) {
        this.vid = vid;
        this.category_id = category_id;
        this.comment_id = comment_id;
        this.share_type = share_type;
        // Reads the device id from the AppManger singleton at construction, so a later change
        // there does not reach an existing request.
        this.udid = AppManger.getInstance().getM().getUdid_();
    }

    public long getVid() {
        return this.vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public long getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getComment_id() {
        return this.comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public int getShare_type() {
        return this.share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }

    public String getUdid() {
        return this.udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
