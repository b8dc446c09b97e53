/*
 * Reports loadPlugin outcomes: a class loader (null for native libraries), download progress, or
 * failure.
 */
package com.lorvidor.lazymelon.hotfix;

import dalvik.system.DexClassLoader;

public interface LoadCallback {
    void onLoaded(DexClassLoader dexClassLoader);

    public void onProgress(int rate);

    void onFailure();
}
