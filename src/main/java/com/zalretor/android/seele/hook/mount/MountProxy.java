package com.zalretor.android.seele.hook.mount;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * No overrides; behaviour comes from ProxyBinder alone.
 */
final class MountProxy extends ProxyBinder {

    MountProxy(IInterface remoteInterface) {
        super(remoteInterface);
    }

}
