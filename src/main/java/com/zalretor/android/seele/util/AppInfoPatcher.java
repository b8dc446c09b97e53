/*
 * Rewrites a plugin's ApplicationInfo and ComponentInfo objects in place. After patching they
 * point at the plugin's APK, native library directory and per-plugin user data directory, and
 * carry the current user id as uid. patchComponentInfo fills the component's process name and
 * patches its nested ApplicationInfo through patchApplicationInfo. Both methods expand relative
 * class names with resolveClassName.
 */
package com.zalretor.android.seele.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.user.UserId;

import hook.framework.pm.ApplicationInfoHelper;

public class AppInfoPatcher {

    public static void patchApplicationInfo(PluginInfo pluginInfo, ApplicationInfo ai, int numericalUserId) {
        try {
            // FLAG_HAS_CODE marks the package as having code to load.
            ai.flags |= ApplicationInfo.FLAG_HAS_CODE;
            if (TextUtils.isEmpty(ai.processName)) {
                ai.processName = ai.packageName;
            }

            ai.name = resolveClassName(pluginInfo.packageName, ai.name);

            // Note: Set the source path back.
            ai.publicSourceDir = pluginInfo.apkPath;
            ai.sourceDir = pluginInfo.apkPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ai.splitSourceDirs = new String[]{pluginInfo.apkPath};
                ai.splitPublicSourceDirs = ai.splitSourceDirs;
                // These take ai.dataDir before it is overwritten further down, so the scan dirs
                // keep the original data dir, not the plugin user dir.
                ApplicationInfoHelper.setScanSourceDir(ai, ai.dataDir);
                ApplicationInfoHelper.setScanPublicSourceDir(ai, ai.dataDir);
            }

            // Note: Important, enable this app.
            ai.enabled = true;

            // Note: Set this so that the library can be loaded correctly.
            ai.nativeLibraryDir = pluginInfo.libPath;

            // Note: Redirect the package data to the plugin's user dir (cache/Bundle_space/{plugin}/user).
            ai.dataDir = PluginPaths.getUserDir(ProcessManager.getInstance().context, pluginInfo).getAbsolutePath();

            // Note: Run the app under the current user id.
            ai.uid = UserId.myUserId();
        } catch (Exception e) {
            // A failure part way leaves ai partly patched: fields assigned before the exception
            // keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * A name starting with '.' is relative to the package: ".Main" in "com.ex" becomes
     * "com.ex.Main". Other names and null come back unchanged, while an empty name makes charAt
     * throw.
     */
    private static String resolveClassName(String packageName, String className) {
        if (className != null) {
            if (className.charAt(0) == '.') {
                className = packageName + className;
            }
        }
        return className;
    }

    public static void patchComponentInfo(PluginInfo pluginInfo, ComponentInfo ci, int numericalUserId) {
        // A null component is ignored.
        if (ci != null) {
            if (TextUtils.isEmpty(ci.processName)) {
                ci.processName = ci.packageName;
            }
            patchApplicationInfo(pluginInfo, ci.applicationInfo, numericalUserId);
            ci.name = resolveClassName(ci.packageName, ci.name);
            // Still null only when packageName was null too; the application's process name,
            // already filled by patchApplicationInfo, is then used.
            if (ci.processName == null) {
                ci.processName = ci.applicationInfo.processName;
            }
        }
    }
}
