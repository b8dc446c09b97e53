package com.zalretor.live.network.entity;

public class UpdateRoomReq {
    private String title;
    private String province;
    private String city;
    private String longitude;

    public UpdateRoomReq() {
    }

    public UpdateRoomReq(String title) {
        this.title = title;
    }

    public UpdateRoomReq setLocation(String province, String city, String longitude) {
        this.province = province;
        this.city = city;
        this.longitude = longitude;
        return this;
    }
}
