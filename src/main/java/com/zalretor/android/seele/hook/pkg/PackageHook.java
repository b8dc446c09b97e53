package com.zalretor.android.seele.hook.pkg;

import reflect.hook.ActivityThreadHelper;
import app.reflect.system.ServiceManagerProxy;

import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

public class PackageHook extends ProxyBase {

    @Override
    protected IInterface getRemoteInterface() {
        return ActivityThreadHelper.getPackageManager();
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return new PackageProxy(remote);
    }

    @Override
    protected void onAttached() {
        // Both the ActivityThread's package manager and the cached "package" entry are replaced.
        ActivityThreadHelper.setPackageManager(proxyBinder.getProxy());
        ServiceManagerProxy.getServiceCache().put("package", proxyBinder);
        LogUtil2.info(getClass().getName() + " copy.");
    }
}
