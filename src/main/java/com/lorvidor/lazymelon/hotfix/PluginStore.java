/*
 * Reads plugin state from two places: the JSON configs in the dynamic_load_plugin preferences, and
 * .bundle files found in version folders under hot_patch/<plugin name>. getLocalPlugin scans the
 * disk only after isVersionCompatible has checked the installed versionCode against the stored
 * config, so a plugin without a config never resolves to a file. checkAppUpgrade tracks the
 * installed versionCode in its own preferences file and raises the overlay flag on an upgrade.
 */
package com.lorvidor.lazymelon.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;
import com.lorvidor.lazymelon.hotpatch.HotPatchLogger;
import com.lorvidor.lazymelon.util.ComponentPatchUtil;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.stone.Stone;

import java.io.File;
import java.util.List;

public class PluginStore {
    /**
     * The nested holder builds the single instance when getInstance first touches it.
     */
    private static final class Holder {
        private static PluginStore instance = new PluginStore();
    }

    public static PluginStore getInstance() {
        return Holder.instance;
    }

    public PluginInfo getLocalPlugin(String pluginName) {
        //根据name读取固定位置下的文件名称
        PluginInfo pluginInfo = null;
        // An empty name or an incompatible version returns null without touching the disk; the
        // event is logged either way.
        if (!TextUtils.isEmpty(pluginName) && isVersionCompatible(pluginName)) {
            Stone stone = Stone.get();

            String rootDirPluginName = stone.obtainFolder("hot_patch").getStoragePath() + File.separator + pluginName;
            List<String> versionList = ComponentPatchUtil.listComponentVersions(rootDirPluginName);

            if (versionList != null && versionList.size() > 0) {
                for (int i = 0; i < versionList.size(); i++) {
                    // Each listed entry is treated as a version folder whose name is the version.
                    File compFile = new File(versionList.get(i));
                    String version = compFile.getName();
                    File[] files = compFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // Only regular files ending in .bundle count, and the first one found
                            // in a folder is used.
                            if (file.isFile() && file.getName().endsWith(".bundle")) {
                                pluginInfo = new PluginInfo();
                                pluginInfo.setPluginName(pluginName);
                                pluginInfo.setFilePath(file.getAbsolutePath());
                                try {
                                    // A folder named 12 gives version 12; a non-numeric name gives
                                    // 0, which syncPlugins leaves out of its report.
                                    pluginInfo.setVersion(Integer.parseInt(version));
                                } catch (Exception e) {
                                    pluginInfo.setVersion(0);
                                }
                                break;
                            }
                        }

                        // The first folder holding a bundle wins, so the order
                        // listComponentVersions returns decides which version loads.
                        if (pluginInfo != null) {
                            //读取到正确的文件路径后，就停止查找
                            break;
                        }
                    }
                }
            }
        }

        HotPatchLogger.reportEvent("component_get_hotfix_path",
                pluginName, pluginInfo);

        return pluginInfo;
    }

    public boolean isVersionCompatible(String pluginName) {
        boolean versionCompatible = false;
        PluginInfo pluginInfo = getPluginInfo(pluginName);
        int versionCode = 0;
        if (pluginInfo != null) {
            String packageName = AppContextHolder.getAppContext().getPackageName();
            try {
                PackageManager pkgManager = AppContextHolder.getAppContext().getPackageManager();
                PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
                versionCode = packageInfo.versionCode;
                // The range is inclusive: with min 100 and max 120, versionCode 120 passes and 121
                // fails. With no stored config or a failed package lookup, the result is false.
                if (versionCode >= pluginInfo.getMinAppVersion() &&
                        versionCode <= pluginInfo.getMaxAppVersion()) {
                    versionCompatible = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HotPatchLogger.reportEventWithRemark("component_version_check",
                versionCompatible + "", "app_code:" + versionCode, pluginInfo);

        return versionCompatible;
    }

    public PluginInfo getPluginInfo(String pluginName) {
        SharedPreferences sp = AppContextHolder.getAppContext().getSharedPreferences
                (DynamicLoadConstants.PREFS_NAME, Context.MODE_PRIVATE);
        String info = sp.getString(pluginName, null);
        // A missing key and JSON that fails to parse both give null.
        if (info != null) {
            try {
                return new Gson().fromJson(info, PluginInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //启动时判断是否为覆盖升级安装
    public boolean checkAppUpgrade() {
        boolean upgrade = false;
        try {
            SharedPreferences sp = AppContextHolder.getAppContext().getSharedPreferences
                    ("component_app_code", Context.MODE_PRIVATE);
            String packageName = AppContextHolder.getAppContext().getPackageName();
            PackageManager pkgManager = AppContextHolder.getAppContext().getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
            int versionCode = packageInfo.versionCode;
            // On first run the stored code is 0, so the current code is saved and false is
            // returned. With 100 stored and 105 installed, the overlay flag is set, 105 is saved
            // and true is returned. The next launch sees 105 against 105 and returns false, as
            // does a downgrade.
            int installCode = sp.getInt("app_version", 0);

            if (versionCode > installCode && installCode != 0) {
                upgrade = true;
                AppManger.getInstance().setIsOverlay(true);
                sp.edit().putInt("app_version", versionCode).commit();
            } else if (installCode == 0) {
                sp.edit().putInt("app_version", versionCode).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upgrade;
    }
}
