package com.zalretor.emoji.data;

import com.zalretor.emoji.callback.AppClickListener;

public class AppBean {
    public AppBean(int icon, String funcName, AppClickListener mediaClickListener) {
        this.icon = icon;
        this.funcName = funcName;
        this.mediaClickListener = mediaClickListener;
    }

    private int icon;
    private String funcName;
    private AppClickListener mediaClickListener;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public AppClickListener getMediaClickListener() {
        return mediaClickListener;
    }

    public void setMediaClickListener(AppClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }
}
