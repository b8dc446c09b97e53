/*
 * Looks up the system media router binder through the service manager bridge, converts it to its
 * interface and wraps that in a MediaRouterProxy. Once attached, the resulting proxy binder is
 * stored in the service manager's cache under the media router service name, replacing whatever
 * that cache held for the name, and the attach is logged.
 */
package com.zalretor.android.seele.g.a.mediarouter;

import app.reflect.services.MediaRouterServiceBridge;
import app.reflect.system.ServiceManagerProxy;

import android.content.Context;
import android.os.IInterface;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyBase;
import com.zalretor.android.seele.hook.binder.ProxyBinder;

public final class MediaRouterService extends ProxyBase {

    @Override
    protected IInterface getRemoteInterface() {
        return MediaRouterServiceBridge.MediaRouterStubAccessor.asMediaRouterInterface(ServiceManagerProxy.getService(Context.MEDIA_ROUTER_SERVICE));
    }

    @Override
    protected ProxyBinder wrapRemote(IInterface remote) {
        return new MediaRouterProxy(remote);
    }

    @Override
    protected void onAttached() {
        ServiceManagerProxy.getServiceCache().put(Context.MEDIA_ROUTER_SERVICE, proxyBinder);
        LogUtil2.info(getClass().getName()+" copy.");
    }
}
