package com.zalretor.android.seele.install;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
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
            Object handle = NativeLibraryHelperAccessor.NativeLibraryHandleAccessor.createHandle(new File(pluginInfo.apkPath));
            try {
                int abi = NativeLibraryHelperAccessor.findSupportedAbi(handle, Build.SUPPORTED_ABIS);
                // a negative index: the apk has no libraries for this device
                if (abi >= 0) {
                    NativeLibraryHelperAccessor.copyNativeBinaries(handle, libDir, Build.SUPPORTED_ABIS[abi]);
                }
            } finally {
                if (handle instanceof Closeable) {
                    ((Closeable) handle).close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
