package com.zalretor.android.kernel.zygote;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import reflect.hook.ActivityThreadHelper;

/**
 * What the plug-in kernel knows of the process it runs in: the host's context, package and
 * ActivityThread. The kernel services live in the host's main process.
 */
public final class ProcessManager {

    private static final ProcessManager instance = new ProcessManager();

    public static ProcessManager getInstance() {
        return instance;
    }

    public Context context;
    public String packageName;
    public PackageManager packageManager;
    public Object hostObject;
    public String processName;

    private ProcessManager() {
    }

    /**
     * The first context wins; later calls change nothing.
     */
    public void init(Context base) {
        if (context != null) {
            return;
        }
        Context app = base.getApplicationContext();
        context = app != null ? app : base;
        packageName = base.getPackageName();
        packageManager = base.getPackageManager();
        hostObject = ActivityThreadHelper.getCurrentActivityThread();
        processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName()
                : ActivityThreadHelper.getProcessName(hostObject);
    }

    public boolean isCoreProcess() {
        return processName == null || processName.equals(packageName);
    }
}
