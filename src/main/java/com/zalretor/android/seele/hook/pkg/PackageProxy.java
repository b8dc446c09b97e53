package com.zalretor.android.seele.hook.pkg;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * No overrides; behaviour comes from ProxyBinder alone.
 */
final class PackageProxy extends ProxyBinder {

    PackageProxy(IInterface remoteInterface) {
        super(remoteInterface);
    }
}
