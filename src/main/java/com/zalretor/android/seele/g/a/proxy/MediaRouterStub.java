/*
 * Wraps a media router remote interface in a ProxyBinder, adding nothing beyond the base
 * constructor.
 */
package com.zalretor.android.seele.g.a.proxy;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

public final class MediaRouterStub extends ProxyBinder {

    public MediaRouterStub(IInterface remote) {
        super(remote);
    }
}
