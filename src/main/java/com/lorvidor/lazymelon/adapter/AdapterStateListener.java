package com.lorvidor.lazymelon.adapter;

public interface AdapterStateListener {
    void onStateChanged(int state);
    void setLoadMoreListener(int viewType, RecyclerArrayAdapter.OnMoreListener listener);
    void setErrorListener(int viewType, RecyclerArrayAdapter.OnErrorListener listener);
    void setNoMoreListener(int viewType, RecyclerArrayAdapter.OnNoMoreListener listener);
    void onLoadStart();
    void onLoadMore();
    void onLoadError();
    void onNoMoreData();
}
