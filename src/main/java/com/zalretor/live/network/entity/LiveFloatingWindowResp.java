package com.zalretor.live.network.entity;

import java.util.List;

public class LiveFloatingWindowResp {

    private List<Activity> activities;

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public static class Activity {
        private long act_id;
        private ActivityInfo value;

        public long getAct_id() {
            return act_id;
        }

        public void setAct_id(long act_id) {
            this.act_id = act_id;
        }

        public ActivityInfo getValue() {
            return value;
        }

        public void setValue(ActivityInfo value) {
            this.value = value;
        }
    }

    public static class ActivityInfo {
        private String bg;
        private String h5_text;
        private String jump_url;

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public String getH5_text() {
            return h5_text;
        }

        public void setH5_text(String h5_text) {
            this.h5_text = h5_text;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }
    }
}
