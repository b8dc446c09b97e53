/*
 * Gson data object that reports the results of device environment checks. Only sdkInt and brand
 * fill themselves at construction, from Build; every other field starts at 0, null or an empty
 * string and must be assigned by the caller before serialisation.
 */
package com.lorvidor.lazymelon.network.app;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * 设备环境检测信息
 */

public class DeviceEnvInfo {


    //sdk版本号
    @SerializedName("sdk_int")
    public int sdkInt = Build.VERSION.SDK_INT;

    //品牌机型
    @SerializedName("brand")
    public String brand = Build.BRAND + " " + Build.MODEL;

    /**
     * Starts empty rather than null, so with Gson's default settings an empty string is written
     * unless the caller sets a value.
     */
    @SerializedName("android_id")
    public String android_id = "";

    @SerializedName("process_uid")
    public int process_uid;

    @SerializedName("mask")
    public int mask;


    /**
     * 是否可被调试
     */
    @SerializedName("debug")
    public int debug;

    /**
     * 是否是模拟器
     */
    @SerializedName("emulator")
    public int emulator;

    /**
     * 是否有代理
     */
    @SerializedName("proxy")
    public String proxy;

    /**
     * 是否有sim卡
     */
    @SerializedName("sim")
    public int sim;

    /**
     * 是否安装了Xposed框架
     */
    @SerializedName("xposed")
    public int xposed;


    /**
     * Primitive int fields are always serialised, so a check that was never set is sent as 0. The
     * null String fields, such as proxy, are left out under Gson's default settings.
     */
    @SerializedName("root")
    public int root;

    @SerializedName("signature")
    public int signature;


    @SerializedName("virtual")
    public int virtual;

    /**
     * 是否开启了VPN
     */
    @SerializedName("vpn")
    public int vpn;

    /**
     * 是否开启了adb调试模式
     */
    @SerializedName("adbd")
    public int adbd;

    /**
     * 当前运行的app包名
     */
    @SerializedName("runningApp")
    public String runningApp;

    /**
     * 传感器信息
     */
    @SerializedName("sensorList")
    public String sensorList;


    /**
     * 可读maps文件路径信息
     */
    @SerializedName("mapsFile")
    public String mapsFile;

}
