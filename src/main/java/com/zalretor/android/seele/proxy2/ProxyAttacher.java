package com.zalretor.android.seele.proxy2;

import android.content.Context;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.g.a.mediarouter.MediaRouterService;
import com.zalretor.android.seele.hook.inputmethod.InputMethodHook;
import com.zalretor.android.seele.hook.mount.MountHook;
import com.zalretor.android.seele.hook.pkg.PackageHook;
import com.zalretor.android.seele.hook.power.PowerHook;
import com.zalretor.android.seele.service.PackageManagerService;
import com.zalretor.android.seele.service.PluginManagerService;
import com.zalretor.android.seele.service.ProcessManagerService;
import com.zalretor.android.seele.service.SecurityManagerService;

import reflect.hook.ActivityThreadHelper;

/**
 * Holds the host's context and ActivityThread and installs the service hooks once.
 */
public final class ProxyAttacher {

    private static final ProxyAttacher instance = new ProxyAttacher();

    public static ProxyAttacher getInstance() {
        return instance;
    }

    private Context context;
    private Object hostObject;
    /**
     * 1 in the kernel's own process, where binders come from KernelManager directly.
     */
    private int mode;

    private ProxyAttacher() {
    }

    public void attachBaseContext(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        ProcessManager.getInstance().init(context);
        if (ProcessManager.getInstance().isCoreProcess()) {
            // the kernel's services live in the core process
            try {
                PackageManagerService.register();
                PluginManagerService.register();
                ProcessManagerService.register();
                SecurityManagerService.register();
            } catch (Exception e) {
                LogUtil2.error("kernel services " + e);
            }
        }
        this.hostObject = ActivityThreadHelper.getCurrentActivityThread();
        ProxyBase[] hooks = {new PackageHook(), new PowerHook(), new MountHook(), new InputMethodHook(),
                new MediaRouterService()};
        for (ProxyBase hook : hooks) {
            try {
                hook.attachProxy();
            } catch (Throwable e) {
                LogUtil2.error(hook.getClass().getName() + " " + e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Object getHostObject() {
        return hostObject;
    }

    public int getMode() {
        return mode;
    }
}
