package com.zalretor.android.seele.hook.inputmethod;

import android.os.IInterface;

import com.zalretor.android.seele.hook.binder.ProxyBinder;

/**
 * No overrides; behaviour comes from ProxyBinder alone.
 */
final class InputMethodProxy extends ProxyBinder {

    InputMethodProxy(IInterface remoteInterface) {
        super(remoteInterface);
    }
}
