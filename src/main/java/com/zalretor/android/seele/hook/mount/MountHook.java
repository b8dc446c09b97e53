package com.zalretor.android.seele.hook.mount;

import app.reflect.system.ServiceManagerProxy;
import app.reflect.storage.MountServiceBridge;
import app.reflect.storage.StorageManagerBridge;

import android.os.IBinder;
import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.compat.SeeleCheck;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

public final class MountHook extends ProxyBase {

    @Override
    protected IInterface getRemoteInterface() {
        IBinder mount = ServiceManagerProxy.getService("mount");
        // SeeleCheck.useStorageManager() decides which stub the "mount" binder is cast to;
        // MountProxy wraps either one.
        return SeeleCheck.useStorageManager()
                ? StorageManagerBridge.StorageManagerStubAccessor.asStorageManager(mount)
                : MountServiceBridge.MountServiceStubAccessor.asMountService(mount);
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return new MountProxy(remote);
    }

    @Override
    protected void onAttached() {
        // Only the service cache entry is replaced; no manager field is updated here.
        ServiceManagerProxy.getServiceCache().put("mount", proxyBinder);
        LogUtil2.info(getClass().getName() + " copy.");
    }
}
