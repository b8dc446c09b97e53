package com.lorvidor.lazymelon.param;

import com.google.gson.annotations.SerializedName;

/**
 * The splash picture the cloud config sets ("splash"): its picture, how many seconds it shows, and
 * where a tap goes (p_type 2: the chat module with skip_url; else skip_url in a web page).
 */
public class SplashResponse {
    @SerializedName("pic_url")
    private String picUrl;
    @SerializedName("duration")
    private int duration;
    @SerializedName("p_type")
    private int pType;
    @SerializedName("skip_url")
    private String skipUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getpType() {
        return pType;
    }

    public String getSkipUrl() {
        return skipUrl;
    }
}
