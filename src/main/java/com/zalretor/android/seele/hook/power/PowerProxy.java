package com.zalretor.android.seele.hook.power;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * No overrides; behaviour comes from ProxyBinder alone.
 */
final class PowerProxy extends ProxyBinder {

    PowerProxy(IInterface remoteInterface) {
        super(remoteInterface);
    }

}
