/*
 * ViewCallback subtype that nests a listener receiving integer progress updates.
 */
package com.lorvidor.dfn.sdk.a;

public interface ExtendedCallback extends ViewCallback {
    public interface ProgressCallback {
        void onProgress(int progress);
    }
}
