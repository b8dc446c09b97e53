/*
 * Makes a context report the host package. It first unwraps ContextWrapper layers to the base
 * context. It then clears the package managers cached in ActivityThread and in that context, and
 * calls getPackageManager again. Finally it writes the host package name into the context's base
 * and op package names and into its ContentResolver, where the API level allows.
 */
package com.zalretor.android.seele.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.zalretor.android.kernel.zygote.ProcessManager;

import reflect.hook.ActivityThreadHelper;
import reflect.hook.ContextImplHelper;
import hook.framework.service.ContentResolverHelper;

public class ContextSetup {
    private static final String TAG = "e";

    public static void initHostContext(Context hostContext) {
        try {
            // A context that throws here is left untouched.
            hostContext.getPackageName();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        int depth = 0;
        while (hostContext instanceof ContextWrapper) {
            hostContext = ((ContextWrapper) hostContext).getBaseContext();
            // After 10 unwraps the method gives up and changes nothing.
            if (++depth >= 10) return; // Shouldn't happen; check for sanity
        }
        ActivityThreadHelper.setPackageManager(null);
        ContextImplHelper.setPackageManager(hostContext, null);
        try {
            hostContext.getPackageManager();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String hostPackage = ProcessManager.getInstance().packageName;
        ContextImplHelper.setBasePackageName(hostContext, hostPackage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContextImplHelper.setOpPackageName(hostContext, hostPackage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The resolver is taken from the unwrapped base context, the same one whose package
            // names were just set.
            ContentResolver contentResolver = hostContext.getContentResolver();
            ContentResolverHelper.setPackageName(contentResolver, hostPackage);
        }
    }
}
