/*
 * Holds the server's reply to a latest-version check; Gson fills it from JSON keys such as
 * force_update, suggest_version, update_time, p_size and url. Two methods derive values on demand.
 * getUpdateTimeStr formats the timestamp once and caches the result. isUrlRight checks the
 * download link and, as a side effect, replaces the default apkName with the link's last path
 * segment, so getApkName gives the real name only after isUrlRight has returned true.
 */
package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.zalretor.android.lib.util.DateUtil;

/**
 * Description: 检测最新版本相应
 */

public class CheckLatestRsp {

    /**
     * A value of 1 makes the update mandatory (see isForceUpdate); any other value, including 0
     * when the key is absent, means optional.
     */
    @SerializedName("force_update")
    private int force_update;
    /**
     * Fallback file name, replaced only when isUrlRight succeeds.
     */
    private String apkName = "upgrad.apk";

    public int getForce_update() {
        return force_update;
    }

    public CheckLatestRsp setForce_update(int force_update) {
        this.force_update = force_update;
        return this;
    }

    public String getVerName() {
        return version_name;
    }

    public String getApkName() {
        return apkName;
    }

    private String version_name;

    private String version;

    //更新了的内容
    private String document;
    @SerializedName("suggest_version")
    private String suggestVersion;
    @SerializedName("update_time")
    private Long updataTime;
    @SerializedName("p_size")
    private Float appSize;
    private String updateTimeStr;
    @SerializedName("url")
    private String url;

    public String getVersion() {
        return version;
    }


    public String getDocument() {
        return document;
    }

    public String getSuggestVersion() {
        return suggestVersion;
    }

    public Long getUpdataTime() {
        return updataTime;
    }

    public Float getAppSize() {
        return appSize;
    }

    public String getUpdateTimeStr() {
        // Formats only when no string is cached yet and the timestamp is positive; a null or zero
        // update_time leaves the cached value as it is.
        if (StringFormatUtils.isEmptyString(updateTimeStr) && updataTime != null && updataTime > 0) {
            updateTimeStr = DateUtil.getDateFormatYYMMDDHHMMSS(updataTime, DateUtil.DATE_LONG_SECOND);
        }
        return updateTimeStr;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlRight() {
        // Example: a URL such as a/b/app-1.2.apk is split on '/' and apkName becomes app-1.2.apk,
        // while a URL not ending in .apk returns false and keeps the old apkName.
        if (url == null || !url.endsWith(".apk")) {
            return false;
        }
        String[] apks = url.split("/");
        apkName = apks[apks.length - 1];
        return true;
    }

    public boolean isForceUpdate() {
        return force_update == 1;
    }
}
