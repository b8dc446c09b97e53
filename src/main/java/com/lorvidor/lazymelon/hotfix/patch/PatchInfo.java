/*
 * Describes a patch query for Gson serialization: package name, platform, component type, app
 * version and a list of PatchComponent entries, all set once by the constructor with no setters or
 * getters.
 */
package com.lorvidor.lazymelon.hotfix.patch;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 补丁信息
 */
public class PatchInfo {

    //包名
    @SerializedName("pkg")
    private String packageName;

    //平台
    @SerializedName("plat")
    private int platform;

    //类型
    @SerializedName("com_type")
    private String comType;

    //版本号
    @SerializedName("app_version")
    private int appVersion;

    //组件列表
    @SerializedName("com_list")
    private List<PatchComponent> comList;

    /**
     * The argument order puts appVersion before comType, unlike the field order, so callers must
     * pass them in this order; the list reference is stored as given.
     */
    public PatchInfo(String packageName, int platform, int appVersion, String comType,
            List<PatchComponent> comList) {
        this.packageName = packageName;
        this.platform = platform;
        this.comType = comType;
        this.appVersion = appVersion;
        this.comList = comList;
    }
}
