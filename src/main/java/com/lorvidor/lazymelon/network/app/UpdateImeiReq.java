/*
 * Gson request body carrying the udid, channel, IMEI, app version and an optional app id; plat is
 * fixed at 1 by its initialiser, and no constructor changes it.
 */
package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * Description:给服务器发送app必要的基础信息
 */
@Deprecated
public class UpdateImeiReq {
    //设备udid
    @SerializedName("udid")
    String udid;
    //内部渠道包
    @SerializedName("pcid")
    String pcid;
    //IMEI
    @SerializedName("imei")
    String imei;
    //App版本
    @SerializedName("app_version")
    String app_version;
    //App id
    @SerializedName("aid")
    String aid;
    //终端类型,1:android
    @SerializedName("plat")
    int plat = 1;

    public UpdateImeiReq() {
    }

    /**
     * Leaves aid null, so under Gson's default settings the aid key is left out of the JSON.
     */
    public UpdateImeiReq(String udid, String pcid, String imei, String app_version) {
        this.udid = udid;
        this.pcid = pcid;
        this.imei = imei;
        this.app_version = app_version;
    }

    public UpdateImeiReq(String udid, String pcid, String imei, String app_version, String aid) {
        this.udid = udid;
        this.pcid = pcid;
        this.imei = imei;
        this.app_version = app_version;
        this.aid = aid;
    }
}
