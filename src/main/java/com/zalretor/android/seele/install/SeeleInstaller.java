package com.zalretor.android.seele.install;

import android.content.Context;

import com.zalretor.android.seele.util.PluginPaths;

/**
 * Lays out a plug-in's dirs under cache/Bundle_space and moves its apk there.
 */
public class SeeleInstaller {
    private final Context context;
    private final PluginInfo pluginInfo;

    public SeeleInstaller(Context context, PluginInfo pluginInfo) {
        this.context = context;
        this.pluginInfo = pluginInfo;
    }

    public void prepareDirs() {
        PluginPaths.getOdexDir(context, pluginInfo);
        PluginPaths.getUserDir(context, pluginInfo);
        pluginInfo.apkPath = PluginPaths.preparePluginApk(context, pluginInfo).getAbsolutePath();
    }

    public void cleanup() {
        PluginPaths.deletePluginDir(context, pluginInfo);
    }
}
