/*
 * Request body whose fields Gson serializes, all filled by the constructor. The caller supplies
 * the permission value and the device supplies its OS release string. group_id is fixed at
 * GROUP_ID_RELEASE, and special_mode comes from PrefsStore's teenager status.
 */
package com.lorvidor.lazymelon.adstrategy.bean;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.commonlib.PrefsStore;

public class PlaceReq {

    //版本号
    @SerializedName("os_version")
    private String os_version;

    @SerializedName("os_permission")
    private int os_permission;

    private final int GROUP_ID_DEBUG = 1;
    private final int GROUP_ID_RELEASE = 2;
    @SerializedName("group_id")
    private int group_id;

    @SerializedName("special_mode")
    private int special_mode;

    public PlaceReq(int os_permission) {
        this.os_permission = os_permission;
        os_version = android.os.Build.VERSION.RELEASE;
        group_id = GROUP_ID_RELEASE;
        // The status is read once, here, so a later change to the stored value does not affect a
        // request that already exists.
        special_mode = PrefsStore.getTeenagerStatus();
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
