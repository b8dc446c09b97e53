package com.zalretor.android.seele.hook.power;

import app.reflect.system.PowerServiceBridge;
import app.reflect.system.ServiceManagerProxy;

import android.os.IBinder;
import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

public final class PowerHook extends ProxyBase {

    @Override
    protected IInterface getRemoteInterface() {
        IBinder power = ServiceManagerProxy.getService("power");
        // The raw "power" binder is turned into its interface before wrapping.
        return PowerServiceBridge.PowerStubAccessor.asPowerInterface(power);
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return new PowerProxy(remote);
    }

    @Override
    protected void onAttached() {
        // Only the service cache entry is replaced; no manager field is updated here.
        ServiceManagerProxy.getServiceCache().put("power", proxyBinder);
        LogUtil2.info(getClass().getName() + " copy.");
    }
}
