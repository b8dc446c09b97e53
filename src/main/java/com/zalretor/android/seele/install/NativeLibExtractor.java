package com.zalretor.android.seele.install;

import android.content.Context;

import java.io.File;

import app.reflect.content.NativeLibraryHelperAccessor;
import com.zalretor.android.seele.util.PluginPaths;

/**
 * Copies the plug-in's native libraries for this device's ABI into its lib dir.
 */
public class NativeLibExtractor {
    private final Context context;
    private final PluginInfo pluginInfo;

    public NativeLibExtractor(Context context, PluginInfo pluginInfo) {
        this.context = context;
        this.pluginInfo = pluginInfo;
    }

    public void extractNativeLibs() {
        File libDir = PluginPaths.getLibDir(context, pluginInfo);
        pluginInfo.libPath = libDir.getAbsolutePath();
        try {
            NativeLibraryHelperAccessor.copyNativeBinariesIfNeeded(new File(pluginInfo.apkPath), libDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
