package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;
import java.util.List;

public class BannerModel implements Serializable {
    private List<BannersBean> banners;

    public List<BannersBean> getBanners() {
        return banners;
    }

    public void setBanners(List<BannersBean> banners) {
        this.banners = banners;
    }

    public static class BannersBean implements Serializable {
        private String title;
        private String picUrl;
        private String linkUri;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getLinkUri() {
            return linkUri;
        }

        public void setLinkUri(String linkUri) {
            this.linkUri = linkUri;
        }

    }
}
