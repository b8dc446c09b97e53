package com.lorvidor.lazymelon.chatgroup;

import java.io.Serializable;

public class MessageResourceInfo implements Serializable {
    private int msg_type;
    private String res_id;
    private String origin_url;
    private String thumbnail_url;
    private String clearness_url;
    private String local_thumb;
    private String old_msg_id;
    private int width;
    private int height;
    private int visibleType;

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getClearness_url() {
        return clearness_url;
    }

    public void setClearness_url(String clearness_url) {
        this.clearness_url = clearness_url;
    }

    public String getLocal_thumb() {
        return local_thumb;
    }

    public void setLocal_thumb(String local_thumb) {
        this.local_thumb = local_thumb;
    }

    public String getOld_msg_id() {
        return old_msg_id;
    }

    public void setOld_msg_id(String old_msg_id) {
        this.old_msg_id = old_msg_id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVisibleType() {
        return visibleType;
    }

    public void setVisibleType(int visibleType) {
        this.visibleType = visibleType;
    }
}
