/*
 * Passes each CellCallback call, with the same arguments and return value, to a VideoPreLoader
 * built in the constructor. The constructor stores the application context rather than the given
 * one.
 */
package com.zalretor.square.ui.adapter.controller;

import android.content.Context;

import com.zalretor.square.network.entity.ListBean;

import java.util.List;

public class DelegatingPreLoader implements CellCallback<ListBean> {
    private CellCallback<ListBean> delegate;
    private Context ctx;

    public DelegatingPreLoader(Context context) {
        ctx = context.getApplicationContext();
        // The delegate receives the original context; VideoPreLoader itself keeps only its
        // application context.
        delegate = new VideoPreLoader(context);
    }

    @Override
    public boolean canPlay(String uniqueKey) {
        return delegate.canPlay(uniqueKey);
    }

    @Override
    public void onItemsLoaded(List<ListBean> data, int position, String tag) {
        delegate.onItemsLoaded(data,position,tag);
    }

    @Override
    public void onRangeChanged(List<ListBean> data, int position, int count, String tag) {
        delegate.onRangeChanged(data,position,count, tag);
    }

    @Override
    public void onPlayStopped(String uniqueKey) {
        delegate.onPlayStopped(uniqueKey);
    }

}
