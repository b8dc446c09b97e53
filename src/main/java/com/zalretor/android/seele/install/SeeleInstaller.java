package com.zalretor.android.seele.install;

import android.content.Context;

import com.zalretor.android.seele.util.PluginPaths;

import java.io.File;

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

    /**
     * False when the apk could not be copied; the apk path is then left as it was.
     */
    public boolean prepareDirs() {
        PluginPaths.getOdexDir(context, pluginInfo);
        PluginPaths.getUserDir(context, pluginInfo);
        File apk = PluginPaths.preparePluginApk(context, pluginInfo);
        if (apk == null) {
            return false;
        }
        pluginInfo.apkPath = apk.getAbsolutePath();
        return true;
    }

    public void cleanup() {
        PluginPaths.deletePluginDir(context, pluginInfo);
    }
}
