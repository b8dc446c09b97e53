package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.support.v7.widget.RecyclerView;

/** Tells the listener about every change of the adapter's data: set, insert, remove, move, update. */
public class SortableDataObserver extends RecyclerView.AdapterDataObserver {

    private final OnChangeListener listener;

    public SortableDataObserver(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged() {
        listener.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        listener.onDataChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        listener.onDataChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        listener.onDataChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        listener.onDataChanged();
    }
}
