package com.zalretor.live.network.entity;

import java.util.List;

public class BannerResponse {

    private List<BannerBean> banner_list;

    public List<BannerBean> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(List<BannerBean> banner_list) {
        this.banner_list = banner_list;
    }
}
