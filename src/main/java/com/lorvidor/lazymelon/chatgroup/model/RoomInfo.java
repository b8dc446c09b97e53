package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;
import java.util.List;

public class RoomInfo implements Serializable {
    private List<GroupListBean> group_list;
    /** The list's tabs; the classify list sends them with its first page. */
    private List<GroupTab> tabs;

    public List<GroupTab> getTabs() {
        return tabs;
    }

    public List<GroupListBean> getGroup_list() {
        return group_list;
    }

    public void setGroup_list(List<GroupListBean> group_list) {
        this.group_list = group_list;
    }

    public static class GroupListBean implements Serializable {
        private int item_type;
        private ChatGroup.GroupInfosBean item_info;
        private VoiceInfo voice_info;

        public int getItem_type() {
            return item_type;
        }

        public void setItem_type(int item_type) {
            this.item_type = item_type;
        }

        public ChatGroup.GroupInfosBean getItem_info() {
            return item_info;
        }

        public void setItem_info(ChatGroup.GroupInfosBean item_info) {
            this.item_info = item_info;
        }

        public VoiceInfo getVoice_info() {
            return voice_info;
        }

        public void setVoice_info(VoiceInfo voice_info) {
            this.voice_info = voice_info;
        }

    }

    public static class VoiceInfo implements Serializable {
        private String name;
        private String cover_img;
        private String color_start;
        private String color_end;
        private int audience_count;
        private com.lorvidor.lazymelon.chatgroup.ChatUserBean anchor;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover_img() {
            return cover_img;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public String getColor_start() {
            return color_start;
        }

        public void setColor_start(String color_start) {
            this.color_start = color_start;
        }

        public String getColor_end() {
            return color_end;
        }

        public void setColor_end(String color_end) {
            this.color_end = color_end;
        }

        public int getAudience_count() {
            return audience_count;
        }

        public void setAudience_count(int audience_count) {
            this.audience_count = audience_count;
        }

        public com.lorvidor.lazymelon.chatgroup.ChatUserBean getAnchor() {
            return anchor;
        }

        public void setAnchor(com.lorvidor.lazymelon.chatgroup.ChatUserBean anchor) {
            this.anchor = anchor;
        }

    }
}
