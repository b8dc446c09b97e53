package com.lorvidor.lazymelon.libs.feed.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The share texts the server gives for a video, category or comment (answer to GetShareInfoReq):
 * title, subtitle, the ab tag the share is logged with, the page's base URL, and the WeChat
 * mini-program to share instead of the page, when there is one.
 */
public class GetShareInfoRsp {
    private String title;
    private String sub_title;
    private String ab;
    private String base_url;

    @SerializedName("mini_program")
    private MiniProgramConfig miniProgramConfig;

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getAb() {
        return ab;
    }

    public String getBase_url() {
        return base_url;
    }

    public MiniProgramConfig getMiniProgramConfig() {
        return miniProgramConfig;
    }

    public static class MiniProgramConfig {
        @SerializedName("webpage_url")
        private String webPageUrl;

        @SerializedName("miniprogram_type")
        private int miniProgramType;

        @SerializedName("user_name")
        private String userName;

        private String path;
        private String title;
        private String description;

        public String getWebPageUrl() {
            return webPageUrl;
        }

        public int getMiniProgramType() {
            return miniProgramType;
        }

        public String getUserName() {
            return userName;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
