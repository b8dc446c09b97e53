/*
 * Mutable holder for one ad's fields, filled through setters and read by putAdExtras and
 * AdTracker; handleDownload sets brand, url, size, svc, pck, reqId and matId. deepLink, iconUrl,
 * duration, status and title have getters but no setter here, so code that only uses these methods
 * reads null or 0 for them. reported can be set but has no getter.
 */
package com.lorvidor.dfn.sdk.bean;

/**
 * 广告信息
 */
public class AdInfo {
    private int type;
    private String brand;
    private String title;
    private String pck;
    private String url;
    private String deepLink;
    private String iconUrl;
    /**
     * Sent as the req_id intent extra and tracking parameter; AdTracker puts it even when it is
     * null.
     */
    private String reqId;
    /**
     * A plain long, so handleDownload's Long argument is unboxed into it; it stays 0 until set.
     */
    private long matId;
    private String svc;
    private long duration;
    private int size;
    private int status;
    private boolean installed;
    private boolean reported = false;
    private String appName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public long getMatId() {
        return matId;
    }

    public void setMatId(long matId) {
        this.matId = matId;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPck() {
        return pck;
    }

    public void setPck(String pck) {
        this.pck = pck;
    }

    public String getSvc() {
        return svc;
    }

    public void setSvc(String svc) {
        this.svc = svc;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public String getTitle(){
        return title;
    }
}
