package com.lorvidor.lazymelon.adapter;

public interface AdapterStateListener {
    void onStateChanged(int state);
    void setLoadMoreListener(int viewType, RecyclerArrayAdapter.b listener);
    void setErrorListener(int viewType, RecyclerArrayAdapter.e listener);
    void setNoMoreListener(int viewType, RecyclerArrayAdapter.f listener);
    void onLoadStart();
    void onLoadMore();
    void onLoadError();
    void onNoMoreData();
}
