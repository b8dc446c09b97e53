package com.zalretor.android.seele.proxy;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.service.IBundleManager;
import com.zalretor.android.service.ServiceManager;

/**
 * This process's side of the kernel's bundle service: installs plug-ins.
 */
public final class BundleClient {

    private static final BundleClient instance = new BundleClient();

    public static BundleClient getInstance() {
        return instance;
    }

    private BundleClient() {
    }

    /**
     * Registers the plug-in with the kernel; false when the service is not there or refuses it.
     */
    public boolean sendBundle(PluginInfo pluginInfo) {
        try {
            IBundleManager bm = IBundleManager.BundleManagerStub.asInterface(
                    ServiceManager.getInstance().getService("bundle"));
            return bm != null && bm.register(pluginInfo);
        } catch (Exception e) {
            LogUtil2.error("sendBundle " + e);
            return false;
        }
    }
}
