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
        private long guide_id;
        private int type;
        private String text;

        public long getGuide_id() {
            return guide_id;
        }

        public void setGuide_id(long guide_id) {
            this.guide_id = guide_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
