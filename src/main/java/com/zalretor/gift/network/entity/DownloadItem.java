package com.zalretor.gift.network.entity;

/**
 * A gift resource to download: its URL and the MD5 its file must have.
 */
public class DownloadItem {

    private String url;
    private String md5;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
