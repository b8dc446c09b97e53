/*
 * Gson request body describing the device and the app build, with each JSON key given by
 * @SerializedName. Values come from the sixteen-argument constructor, which
 * DeviceAddReqWrapper.getDeviceAddReq fills from the fields it gathered. There are no getters or
 * setters, so the fields are read only through Gson's reflection.
 */
package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * Kept as a plain data holder; every field is private and is written only by the constructors.
 */
@Deprecated
public class DeviceAddReq {

    //dpi
    @SerializedName("dpi")
    private String dpi;

    //设备udid
    @SerializedName("udid")
    private String udid;

    //app_name
    @SerializedName("app_name")
    private String appName;
    //包名
    @SerializedName("package")
    private String mPackage;

    //渠道包
    @SerializedName("pcid")
    private String pcid = "default";

    //App版本
    @SerializedName("app_version")
    private String appVersion;
    //设备IMEI
    @SerializedName("imei")
    private String imei;
    //设备平台
    @SerializedName("plat")
    private int plat;

    //设备厂商，Xiaomi，SAMSUNG等
    @SerializedName("manufacture")
    private String manufacture;

    //设备品牌，Xiaomi，SAMSUNG等
    @SerializedName("brand")
    private String brand;

    //设备型号，MI4 SM-N9200等
    @SerializedName("model")
    private String model;

    //操作系统版本号
    @SerializedName("os_version")
    private String osVersion;

    //运营商
    @SerializedName("carrier")
    private String carrier;

    //分辨率
    @SerializedName("resolution")
    private String resolution;

    /**
     * Screen density scale as text, for example "2.0", while dpi holds the integer dots per inch
     * as text.
     */
    @SerializedName("density")
    private String density;

    /**
     * The wrapper does not gather this value; the caller passes it each time it builds a request.
     */
    @SerializedName("qaid")
    private String qaid;


    /**
     * Leaves every field null or zero, except pcid, which keeps "default".
     */
    public DeviceAddReq() {
    }

    /**
     * All parameters except plat are Strings, so two arguments passed in the wrong order still
     * compile, and the wrong values are sent without any error.
     */
    public DeviceAddReq(String udid, String appName, String mPackage, String pcid, String appVersion, String imei, int plat, String manufacture, String brand, String model, String osVersion, String carrier, String resolution, String density, String dpi, String qaid) {
        this.udid = udid;
        this.appName = appName;
        this.mPackage = mPackage;
        this.pcid = pcid;
        this.appVersion = appVersion;
        this.imei = imei;
        this.plat = plat;
        this.manufacture = manufacture;
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.carrier = carrier;
        this.resolution = resolution;
        this.density = density;
        this.dpi = dpi;
        this.qaid = qaid;
    }
}
