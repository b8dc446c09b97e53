package com.zalretor.android.seele.hook.inputmethod;

import app.reflect.system.ServiceManagerProxy;
import app.reflect.inputmethod.InputMethodServiceAccessor;

import android.content.Context;
import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyAttacher;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

public final class InputMethodHook extends ProxyBase {

    @Override
    protected IInterface getRemoteInterface() {
        // The service is read from the input method manager instance, not looked up by name.
        Object inputManager = ProxyAttacher.getInstance().getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        return InputMethodServiceAccessor.getService(inputManager);
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return new InputMethodProxy(remote);
    }

    @Override
    protected void onAttached() {
        Object inputManager = ProxyAttacher.getInstance().getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the manager's held service and the service cache entry under the same name are
        // replaced.
        InputMethodServiceAccessor.setService(inputManager, proxyBinder.getProxy());
        ServiceManagerProxy.getServiceCache().put(Context.INPUT_METHOD_SERVICE, proxyBinder);
        LogUtil2.info(getClass().getName() + " copy.");
    }
}
