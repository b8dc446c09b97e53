package com.zalretor.android.seele.proxy2;

import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * One hook of a system service: takes the remote interface, wraps it in a ProxyBinder and puts
 * the wrapper where the framework looks the service up.
 */
public abstract class ProxyBase {

    protected ProxyBinder proxyBinder;

    protected abstract IInterface getRemoteInterface();

    protected abstract ProxyBinder wrapRemote(IInterface remote);

    protected abstract void onAttached();

    /**
     * A service this device lacks is left alone.
     */
    protected void attachProxy() {
        IInterface remote = getRemoteInterface();
        if (remote == null) {
            LogUtil2.error(getClass().getName() + " no remote.");
            return;
        }
        proxyBinder = wrapRemote(remote);
        onAttached();
    }
}
