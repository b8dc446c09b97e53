/*
 * Holds one plugin's config, filled by Gson from the server's component list and from the JSON
 * kept in preferences, plus the bundle path found on disk. PluginManager also attaches a runtime
 * DexClassLoader and LoadCallback to it while loading.
 */
package com.lorvidor.lazymelon.hotfix.model;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.hotfix.LoadCallback;

import dalvik.system.DexClassLoader;

public class PluginInfo {
    //记录重要参数
    @SerializedName("id")
    private int pluginId;

    @SerializedName("name")
    private String pluginName;
    /**
     * 1 loads the file as a native library and 2 as a dex; other values are not loaded.
     */
    @SerializedName("ptype")
    private int pluginType;
    @SerializedName("md5")
    private String md5;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("download_rule")
    private int downloadRule;
    /**
     * Inclusive bounds on the installed versionCode; when missing from the JSON they stay 0.
     */
    @SerializedName("app_version_min")
    private int minAppVersion;
    @SerializedName("app_version_max")
    private int maxAppVersion;
    /**
     * 2 downloads as soon as a sync returns the entry; 4 downloads only on Wi-Fi.
     */
    @SerializedName("update_rule")
    private int updateRule;
    /**
     * Comes from the server, or is parsed from the version folder name during the disk scan.
     */
    @SerializedName("version")
    private int version;

    /**
     * Set only at runtime by PluginManager after a dex load succeeds.
     */
    private DexClassLoader classLoader;

    /**
     * Attached by loadPlugin before it queues a download, and read back by the download listener.
     */
    private LoadCallback callback;

    public int getDownloadRule() {
        return downloadRule;
    }

    public int getPluginId() {
        return pluginId;
    }

    //下载完成后的绝对路径
    @SerializedName("filePath")
    private String filePath;

    public LoadCallback getCallback() {
        return callback;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public int getUpdateRule() {
        return updateRule;
    }

    public void setClassLoader(DexClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }

    public int getMaxAppVersion() {
        return maxAppVersion;
    }

    public int getPluginType() {
        return pluginType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getMd5() {
        return md5;
    }
}
