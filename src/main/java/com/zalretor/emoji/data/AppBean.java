package com.zalretor.emoji.data;


public class AppBean {
    public AppBean(int icon, String funcName, AppClickListener mediaClickListener) {
        this.icon = icon;
        this.funcName = funcName;
        this.mediaClickListener = mediaClickListener;
    }

    private int icon;
    private String funcName;
    private com.zalretor.emoji.callback.AppClickListener mediaClickListener;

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

    public com.zalretor.emoji.callback.AppClickListener getMediaClickListener() {
        return mediaClickListener;
    }

    public void setMediaClickListener(com.zalretor.emoji.callback.AppClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }
}
