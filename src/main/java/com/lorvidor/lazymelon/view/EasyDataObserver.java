/*
 * Watches an adapter and switches the EasyRecyclerView between its empty view and its list as the
 * data count changes. When the adapter is a RecyclerArrayAdapter, range changes that start in
 * header or footer rows are skipped, and the loading footer is left out of the count. The adapter
 * used for filtering is captured once in the constructor, while updateEmptyState reads the current
 * adapter each time.
 */
package com.lorvidor.lazymelon.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;

public class EasyDataObserver extends RecyclerView.AdapterDataObserver {
    private RecyclerArrayAdapter adapter;
    private EasyRecyclerView recyclerView;
    public EasyDataObserver(EasyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if(recyclerView.getAdapter() instanceof RecyclerArrayAdapter) {
            adapter = (RecyclerArrayAdapter) recyclerView.getAdapter();
        }
    }
    private boolean isHeaderOrFooter(int position){
        boolean result = false;
        if(adapter != null){
            // Example: with 2 headers and 5 items, data sits at positions 2 to 6, so positions 1
            // and 7 count as header or footer. Without a RecyclerArrayAdapter nothing is filtered.
            result = position < adapter.getHeaderCount() || position>= adapter.getHeaderCount() + adapter.getCount();
        }
        return result;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        if(!isHeaderOrFooter(positionStart))
            updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        if(!isHeaderOrFooter(positionStart))
            updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        // The count already excludes the removed items, so they are added back for the data range.
        if(adapter == null || (positionStart >= adapter.getHeaderCount()
                && positionStart < adapter.getHeaderCount() + adapter.getCount() + itemCount))
            updateEmptyState();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        // Moves and full changes always refresh, with no position filtering.
        updateEmptyState();
    }

    @Override
    public void onChanged() {
        super.onChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        int itemCount;
        if (recyclerView.getAdapter() instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter adapter = (RecyclerArrayAdapter) recyclerView.getAdapter();
            // Example: 0 items, 0 headers and only the loading footer gives 1 - 1 = 0, so the
            // empty view shows. Adding 1 header makes it 1, and the list shows.
            itemCount = adapter.getCount() + adapter.getHeaderCount() + adapter.getFooterCount() - (adapter.hasLoadingFooter() ? 1 : 0);
        } else {
            itemCount = recyclerView.getAdapter().getItemCount();
        }
        // The list is only re-shown if it is hidden, so a non-empty update on a visible list
        // changes nothing.
        if (itemCount == 0) {
            recyclerView.showEmpty();
        } else if (recyclerView.getRecyclerView().getVisibility() != View.VISIBLE) {
            recyclerView.showRecycler();
        }
    }
}
