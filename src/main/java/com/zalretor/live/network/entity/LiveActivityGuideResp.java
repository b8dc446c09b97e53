package com.zalretor.live.network.entity;

import java.util.List;

public class LiveActivityGuideResp {

    private List<Guides> guides;

    public List<Guides> getGuides() {
        return guides;
    }

    public void setGuides(List<Guides> guides) {
        this.guides = guides;
    }

    public static class Guides {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
