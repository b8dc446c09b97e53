package com.lorvidor.lazymelon.adapter;

public interface DataLoader {
    void load(int pageNumber, int pageSize, LoadCallback callback);
}
