package com.zalretor.android.seele.hook.handler;

import reflect.hook.ActivityThreadHelper;
import app.reflect.system.HandlerCallbackAccessor;

import android.os.Handler;
import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyAttacher;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * Installs {@link LaunchMessageCallback} as the callback of the ActivityThread handler.
 */
public final class HandlerServiceHook extends ProxyBase {

    /**
     * Must be created before onAttached so it records the handler's previous callback first.
     */
    private LaunchMessageCallback callback;

    @Override
    protected void onAttached() {
        Handler handler = createHandler();
        HandlerCallbackAccessor.setCallback(handler, callback);
    }

    /**
     * Same handler LaunchMessageCallback reads its previous callback from.
     */
    private Handler createHandler() {
        return ActivityThreadHelper.getHandler(ProxyAttacher.getInstance().getHostObject());
    }

    /**
     * Creation comes before installation on purpose; reversing the order makes the callback chain
     * to itself.
     */
    @Override
    protected void attachProxy() {
        callback = new LaunchMessageCallback();
        onAttached();
        LogUtil2.info(getClass().getName() + " copy.");
    }

    /**
     * There is no binder to wrap here, so both binder methods return null.
     */
    @Override
    protected IInterface getRemoteInterface() {
        return null;
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return null;
    }
}
