/*
 * Syncs hot-patch plugin configs with a server and loads plugin files into the process.
 * syncPlugins runs at most once per ten minutes. It reports the plugins found on disk, stores each
 * returned config by name in the dynamic_load_plugin preferences, and hands the ones due for
 * download to ComponentDownloader with this class's listener. loadPlugin reads that stored config
 * and the on-disk file through PluginStore. With no file it queues a download; otherwise it loads
 * a native library or builds a DexClassLoader and reports through the LoadCallback. Once
 * syncPlugins has registered the listener, a finished download calls loadPlugin again with the
 * callback carried on the PluginInfo.
 */
package com.lorvidor.lazymelon.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;
import com.lorvidor.lazymelon.hotfix.patch.PatchComponent;
import com.lorvidor.lazymelon.hotfix.patch.PatchInfo;
import com.lorvidor.lazymelon.hotfix.patch.PatchListResponse;
import com.lorvidor.lazymelon.hotpatch.ComponentDownloader;
import com.lorvidor.lazymelon.hotpatch.HotPatchLogger;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.pip.Pip;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static PluginManager instance;
    /**
     * Shared by all loadPlugin calls on the singleton; it counts dex load retries and is reset to
     * 0 only when onFailure fires.
     */
    private int retryCount = 0;
    /**
     * Static time of the last accepted sync; because it starts at 0, the first call in a process
     * gets through.
     */
    private static long lastLoadTime;

    private PluginManager() {
    }

    public void syncPlugins(String sourceType) {
        Long ts = System.currentTimeMillis();
        // Throttle: 600 * 1000 ms is ten minutes, so a call at 1,500,000 after one accepted at
        // 1,000,000 (500,000 apart) returns here and leaves lastLoadTime unchanged.
        if (ts - lastLoadTime < 600 * 1000L) {
            //小于10分钟
            return;
        }
        lastLoadTime = ts;
        List<PatchComponent> comList = new ArrayList<>();
        SharedPreferences sp = AppContextHolder.getAppContext().getSharedPreferences
                (DynamicLoadConstants.PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> allSps = sp.getAll();
        if (allSps != null) {
            for (String key : allSps.keySet()) {
                PluginInfo info = new Gson().fromJson(allSps.get(key).toString(), PluginInfo.class);

                // getLocalPlugin gives null when the app version is outside the config's range or
                // no .bundle exists, and version 0 for a non-numeric folder name; neither case is
                // reported.
                PluginInfo locInfo = PluginStore.getInstance().getLocalPlugin(info.getPluginName());
                if (locInfo != null && locInfo.getVersion() != 0) {

                    // After checkAppUpgrade detects an upgrade install it sets this overlay flag,
                    // so the server receives an empty component list.
                    if (!AppManger.getInstance().getIsOverlay()) {
                        //需要透传到服务器的非覆盖安装补丁列表
                        PatchComponent patchComponent = new PatchComponent();
                        patchComponent.setName(info.getPluginName());
                        patchComponent.setPtype(info.getPluginType());
                        patchComponent.setVersion(locInfo.getVersion());
                        comList.add(patchComponent);
                    }
                }
            }


            String packageName = AppContextHolder.getAppContext().getPackageName();
            try {
                PackageManager pkgManager = AppContextHolder.getAppContext().getPackageManager();
                PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
                // The request carries the package name, the constant 1, the installed versionCode,
                // the caller's sourceType and the locally found components.
                PatchInfo patchInfo = new PatchInfo(AppManger.getInstance().getApp().getPackageName(),
                        1, packageInfo.versionCode, sourceType,
                        comList);
                String params = new Gson().toJson(patchInfo);

                HotPatchLogger.reportRemarkEvent("start_component_load", sourceType, params);
                Pip pip = new Pip(AppManger.getInstance().getApp());
                pip.asyncR(pip.getApiReq().getComponentList(params), new RspCall(PatchListResponse.class) {
                    @Override
                    public void onReturn(Object o) {
                        handleResponse((RealRsp<PatchListResponse>) o);

                    }

                    public void handleResponse(RealRsp<PatchListResponse> patchListResponse) {
                        // A null response or an empty component list ends handling before any
                        // config is saved or downloaded.
                        if (patchListResponse == null || patchListResponse.data == null ||
                                patchListResponse.data.getComList() == null ||
                                patchListResponse.data.getComList().size() <= 0) {
                            return;
                        }
                        List<PluginInfo> downloadList = new ArrayList<>();
                        for (int i = 0; i < patchListResponse.data.getComList().size(); i++) {
                            PluginInfo info = patchListResponse.data.getComList().get(i);
                            // Update rule 2 downloads at once, and rule 4 downloads only when
                            // NetworkUtil reports TYPE_WIFI; any other rule saves the config
                            // without downloading.
                            if (info.getUpdateRule() == 2) {
                                downloadList.add(info);
                            } else if (info.getUpdateRule() == 4) {
                                if (NetworkUtil.getNetworkType(AppManger.getInstance().getApp()) == ConnectivityManager.TYPE_WIFI) {
                                    downloadList.add(info);
                                }
                            }

                            // Every returned entry is queued for storage whatever its rule,
                            // replacing the earlier JSON under the same plugin name, so later
                            // loadPlugin calls see the server's latest config.
                            UiThreadPool.getInstance().execute(() -> savePlugin(info));
                        }
                        if (downloadList.size() > 0) {
                            ComponentDownloader.getInstance().setCallback(listener);
                            ComponentDownloader.getInstance().downloadComponents(downloadList);
                        }
                    }

                    private void savePlugin(PluginInfo info) {
                        savePluginInfo(info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        HotPatchLogger.reportRemarkEvent("start_component_load_result", "fail",
                                e.getMessage());
                    }
                });
            } catch (Exception e) {
                // A failing package lookup or request setup only prints the trace; lastLoadTime is
                // already updated, so the next attempt waits ten minutes.
                e.printStackTrace();
            }


        }
    }

    private void savePluginInfo(PluginInfo info) {
        SharedPreferences sp = AppContextHolder.getAppContext().getSharedPreferences
                (DynamicLoadConstants.PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(info.getPluginName(), new Gson().toJson(info)).commit();
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * pluginName：插件名称
     * callback：加载后的回调
     */

    public boolean loadPlugin(String pluginName, final LoadCallback callback) {
        //先验证下配置表中插件的存在性
        PluginInfo config = PluginStore.getInstance().getPluginInfo(pluginName);
        // No stored config means the plugin is unknown: nothing is downloaded and the callback is
        // not called.
        if (config == null) {
            return false;
        }

        int pluginType = config.getPluginType();
        PluginInfo locInfo = PluginStore.getInstance().getLocalPlugin(pluginName);
        String filePath = "";
        if (locInfo != null) {
            filePath = locInfo.getFilePath();
        }

        // With no local file, the callback rides on the config object into ComponentDownloader,
        // and the listener's onComponentReady later passes it back into loadPlugin.
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                config.setCallback(callback);
            }

            List<PluginInfo> downloadList = new ArrayList<>();
            downloadList.add(config);
            ComponentDownloader.getInstance().downloadComponents(downloadList);
            return false;
        }


        // Type 1 is a native library loaded straight from the file, so onLoaded gets null rather
        // than a class loader.
        if (pluginType == 1) {
            System.load(filePath);
            if (callback != null) {
                callback.onLoaded(null);
            }
            HotPatchLogger.reportEvent("component_load",
                    "so", config);
        } else if (pluginType == 2) {
            DexClassLoader classLoader = null;
            try {
                // Optimised output goes into a .dexopt folder beside the file, no native library
                // path is given, and this class's loader is the parent, so plugin classes resolve
                // host classes through it.
                classLoader = new DexClassLoader(filePath,
                        getOptimizedDir(filePath),
                        null, PluginManager.class.getClassLoader());
                HotPatchLogger.reportEvent("component_load",
                        "dex", config);
            } catch (Throwable t) {
                t.printStackTrace();
                // Across three recursive retries, retryCount goes 1, 2, 3. At the fourth failure
                // it exceeds 2, resets and fires onFailure, so a dex is tried four times in all,
                // and each failing level logs component_load_fail.
                if (retryCount > 2) {
                    retryCount = 0;
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    retryCount++;
                    loadPlugin(pluginName, callback);
                }
                HotPatchLogger.reportEvent("component_load_fail", "dex",
                        config);
                return false;
            }
            if (classLoader != null) {
                // The loader is kept only on this config object, which getPluginInfo freshly
                // parsed, so it is not written back to preferences.
                config.setClassLoader(classLoader);
                if (callback != null) {
                    callback.onLoaded(classLoader);
                }
            } else if (callback != null) {
                callback.onFailure();
            }
        }
        // Every path returns false, so callers learn the outcome only through the callback.
        return false;
    }

    /**
     * For /a/foo/12/x.bundle this returns /a/foo/12/.dexopt, creating the folder when it is
     * missing.
     */
    private String getOptimizedDir(String filePath) {
        File cacheFile = new File(filePath);
        File dexFile = new File(cacheFile.getParentFile(), ".dexopt");
        if (!dexFile.exists()) {
            dexFile.mkdirs();
        }
        return dexFile.getAbsolutePath();
    }

    private ComponentDownloader.DownloadCallback listener = new ComponentDownloader.DownloadCallback() {
        @Override
        public void onAllFinished() {

        }

        // A finished download is loaded right away by name, and loadPlugin rescans the disk for
        // the file path.
        @Override
        public void onComponentReady(PluginInfo info) {
            info.setFilePath(info.getFilePath());
            //此时应该立刻加载
            loadPlugin(info.getPluginName(), info.getCallback());
        }

        @Override
        public void onComponentFailed(PluginInfo info, String errCode) {
            // Failure and progress reach the caller only when a callback was attached to this
            // PluginInfo, as loadPlugin does before queuing a download.
            if (info.getCallback() != null) {
                info.getCallback().onFailure();
            }
        }

        @Override
        public void onProgress(PluginInfo info, int rate) {
            if (info.getCallback() != null) {
                info.getCallback().onProgress(rate);
            }
        }
    };
}
