/*
 * Wraps a media router remote interface in a ProxyBinder with no added behavior.
 */
package com.zalretor.android.seele.g.a.mediarouter;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

final class MediaRouterProxy extends ProxyBinder {

    MediaRouterProxy(IInterface remote) {
        super(remote);
    }
}
