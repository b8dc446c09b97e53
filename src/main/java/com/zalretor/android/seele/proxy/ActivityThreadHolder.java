package com.zalretor.android.seele.proxy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.service.IPackageManager;
import com.zalretor.android.seele.user.UserId;
import com.zalretor.android.service.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * The plug-in side of this process: the kernel's token for it, and the class loaders of the
 * plug-in packages bound into it.
 */
public final class ActivityThreadHolder {

    private static final ActivityThreadHolder instance = new ActivityThreadHolder();

    public static ActivityThreadHolder get() {
        return instance;
    }

    private IBinder token;
    private String processName;
    private final Map<String, ClassLoader> classLoaders = new HashMap<>();

    private ActivityThreadHolder() {
    }

    /**
     * Set when the kernel has started this process in a stub slot.
     */
    public void attach(IBinder token) {
        this.token = token;
    }

    public IBinder getToken() {
        return token;
    }

    public boolean isBound() {
        return processName != null;
    }

    /**
     * Loads the package's code from where the kernel installed it.
     */
    public void bind(String packageName, String processName) {
        try {
            IPackageManager pm = IPackageManager.PackageManagerStub.asInterface(
                    ServiceManager.getInstance().getService("package"));
            ApplicationInfo ai = pm != null ? pm.getApplicationInfo(packageName, 0, UserId.myUserId()) : null;
            if (ai == null) {
                LogUtil2.error("bind: no package " + packageName);
                return;
            }
            Context context = ProcessManager.getInstance().context;
            synchronized (classLoaders) {
                classLoaders.put(packageName, new DexClassLoader(ai.sourceDir, context.getCodeCacheDir().getAbsolutePath(),
                        ai.nativeLibraryDir, context.getClassLoader()));
            }
            this.processName = processName;
        } catch (Exception e) {
            LogUtil2.error("bind " + e);
        }
    }

    /**
     * The package's loader; the host's when the package is not bound.
     */
    public ClassLoader getClassLoader(String packageName) {
        synchronized (classLoaders) {
            ClassLoader cl = classLoaders.get(packageName);
            return cl != null ? cl : ActivityThreadHolder.class.getClassLoader();
        }
    }
}
