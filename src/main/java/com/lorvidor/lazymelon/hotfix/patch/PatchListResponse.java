/*
 * Receives a Gson-parsed reply whose com_list key holds PluginInfo entries, read through a single
 * getter.
 */
package com.lorvidor.lazymelon.hotfix.patch;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;

import java.util.List;

/**
 * 补丁列表
 */
public class PatchListResponse {

    @SerializedName("com_list")
    private List<PluginInfo> comList;

    public List<PluginInfo> getComList() {
        return comList;
    }
}
