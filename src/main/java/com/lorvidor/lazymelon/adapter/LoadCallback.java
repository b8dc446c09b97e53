package com.lorvidor.lazymelon.adapter;

public interface LoadCallback {
    void onLoadSuccess();
    void onLoadFailure();
}
