package com.lorvidor.dfn.sdk.a;

public interface ExtendedCallback extends ViewCallback {
    public interface Callback2 {
        void onProgress(int progress);
    }
}
