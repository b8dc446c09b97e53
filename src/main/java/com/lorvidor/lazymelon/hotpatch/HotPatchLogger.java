/*
 * Static helpers that send hot-patch events through LogReporter, each as a category, an action and
 * a parameter map. Plugin events carry the fields from buildEventParams, and reportEventWithRemark
 * adds a remark to them. reportRemarkEvent sends only a remark, with no plugin fields.
 */
package com.lorvidor.lazymelon.hotpatch;

import android.text.TextUtils;

import com.lorvidor.lazymelon.hotfix.model.PluginInfo;
import com.lorvidor.lazymelon.log.LogReporter;

import java.util.HashMap;
import java.util.Map;

public class HotPatchLogger {

    public static void reportEvent(String category, String action,
                                   PluginInfo pluginInfo) {
        Map<String, Object> params = buildEventParams(pluginInfo);
        LogReporter.getInstance().reportEvent(category, action, params);
    }

    public static void reportEventWithRemark(String category, String action, String remark,
                                            PluginInfo pluginInfo) {
        Map<String, Object> params = buildEventParams(pluginInfo);
        // buildEventParams returns a new HashMap on each call, so adding the remark here affects
        // only this event.
        params.put("remark", remark);

        LogReporter.getInstance().reportEvent(category, action, params);
    }


    public static void reportRemarkEvent(String category, String action,
                                         String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("remark", remark);

        LogReporter.getInstance().reportEvent(category, action, params);
    }

    /**
     * A null plugin gives an empty map. Name, download URL and MD5 are added only when non-empty,
     * while the other keys are always present and may hold null, such as filePath before it is
     * set. The app-version getters are sent under minHostVersion and maxHostVersion.
     */
    public static Map<String, Object> buildEventParams(PluginInfo pluginInfo) {
        Map<String, Object> params = new HashMap<>();

        if (pluginInfo != null) {
            params.put("id", pluginInfo.getPluginId());
            if (!TextUtils.isEmpty(pluginInfo.getPluginName())) {
                params.put("name", pluginInfo.getPluginName());
            }
            params.put("version", pluginInfo.getVersion());
            params.put("ptype", pluginInfo.getPluginType());
            params.put("download_rule", pluginInfo.getDownloadRule());
            params.put("update_rule", pluginInfo.getUpdateRule());
            if (!TextUtils.isEmpty(pluginInfo.getDownloadUrl())) {
                params.put("download_url", pluginInfo.getDownloadUrl());
            }
            if (!TextUtils.isEmpty(pluginInfo.getMd5())) {
                params.put("md5", pluginInfo.getMd5());
            }
            params.put("filePath", pluginInfo.getFilePath());
            params.put("minHostVersion", pluginInfo.getMinAppVersion());
            params.put("maxHostVersion", pluginInfo.getMaxAppVersion());
        }

        return params;
    }
}
