package com.zalretor.live.network.entity;

public class LiveConfigReq {


    public LiveConfigReq() {
    }

    public LiveConfigReq(String model, int sdk_version) {
        this.model = model;
        this.sdk_version = sdk_version;
    }

    private String model;
    private int sdk_version;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(int sdk_version) {
        this.sdk_version = sdk_version;
    }
}
