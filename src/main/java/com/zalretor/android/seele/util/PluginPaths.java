/*
 * Builds each plugin's on-disk layout under the host cache dir. A Bundle_space root holds one
 * directory per plugin, named from its package name, plugin name and version. That directory holds
 * base.apk, the dex file and the odex, lib and user entries. Getters without NoCreate create what
 * is missing, including the plugin dir through getPluginDir, before returning it. The NoCreate
 * variants compute the same path without touching the plugin dir.
 */
package com.zalretor.android.seele.util;

import android.content.Context;

import com.zalretor.android.seele.install.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class PluginPaths {
    /**
     * Joins package name, plugin name and version: "com.ex", "demo" and 3 give "com.ex_demo_3".
     */
    static String DIR_FORMAT = "%s_%s_%s";

    public static File getSpaceDir(Context ctx) {
        // apps/{packageName}/cache/Bundle_space
        File dir = new File(ctx.getCacheDir(), "Bundle_space");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getPluginDir(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}
        String dirName = String.format(Locale.getDefault(), DIR_FORMAT, pluginInfo.packageName, pluginInfo.pluginName, pluginInfo.version);
        File dir = new File(PluginPaths.getSpaceDir(ctx), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getPluginDirNoCreate(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}
        String dirName = String.format(Locale.getDefault(), DIR_FORMAT, pluginInfo.packageName, pluginInfo.pluginName, pluginInfo.version);
        return new File(PluginPaths.getSpaceDir(ctx), dirName);
    }

    /**
     * The old copy is deleted first. If the copy fails, null is returned.
     */
    public static File preparePluginApk(Context ctx, PluginInfo pluginInfo) {
        // copy plugin apk to dir
        File apk = new File(PluginPaths.getPluginDir(ctx, pluginInfo), "base.apk");
        // An earlier copy is deleted first, so the new one is written from scratch.
        if (apk.exists()) {
            apk.delete();
        }
        return FileUtils.copyFile(new File(pluginInfo.apkPath), apk) ? apk : null;
    }

    public static File getPluginApkNoCreate(Context ctx, PluginInfo pluginInfo) {
        //apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/base.apk
        return new File(PluginPaths.getPluginDirNoCreate(ctx, pluginInfo), "base.apk");
    }

    public static File getDexFile(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/{packageName-1@base.apk@classes.dex}
        File odexDir = new File(PluginPaths.getPluginDir(ctx, pluginInfo), pluginInfo.packageName + "-1@base.apk@classes.dex");
        if (!odexDir.exists()) {
            try {
                odexDir.createNewFile();
                if (!odexDir.canWrite()) {
                    odexDir.setWritable(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return odexDir;
    }

    public static File getDexFileNoCreate(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/{packageName-1@base.apk@classes.dex}
        return new File(getPluginDirNoCreate(ctx, pluginInfo), pluginInfo.packageName + "-1@base.apk@classes.dex");
    }

    public static File getOdexDir(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/odex
        File odexDir = new File(PluginPaths.getPluginDir(ctx, pluginInfo), "odex");
        if (!odexDir.exists()) {
            odexDir.mkdirs();
        }
        // Write permission is set even when the directory already existed.
        if (!odexDir.canWrite()) {
            odexDir.setWritable(true);
        }
        return odexDir;
    }

    public static File getOdexDirNoCreate(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/odex
        return new File(PluginPaths.getPluginDirNoCreate(ctx, pluginInfo), "odex");
    }

    public static File getLibDir(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/lib
        File libDir = new File(PluginPaths.getPluginDir(ctx, pluginInfo), "lib");
        if (!libDir.exists()) {
            libDir.mkdirs();
        }
        return libDir;
    }

    public static File getLibDirNoCreate(Context ctx, PluginInfo pluginInfo) {
        // apps/{packageName}/cache/Bundle_space/{package_pluginName_version}/lib
        return new File(PluginPaths.getPluginDirNoCreate(ctx, pluginInfo), "lib");
    }

    /**
     * AppInfoPatcher uses this directory as the plugin's dataDir.
     */
    public static File getUserDir(Context ctx, PluginInfo pluginInfo) {
        File userDir = new File(PluginPaths.getPluginDir(ctx, pluginInfo), "user");
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        return userDir;
    }

    /**
     * The NoCreate path keeps the plugin dir from being created just to be deleted, though
     * getSpaceDir still creates the Bundle_space root.
     */
    public static void deletePluginDir(Context ctx, PluginInfo pluginInfo) {
        File dir = PluginPaths.getPluginDirNoCreate(ctx, pluginInfo);
        FileUtils.deleteFile(dir);
    }
}
