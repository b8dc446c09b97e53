/*
 * Wraps a RecyclerView adapter to add one footer row after its items and drives paged loading
 * through a DataLoader. getItemViewType picks the footer's layout, onCreateViewHolder inflates
 * footer layouts into the holder classes and passes other types to the inner adapter, and
 * onBindViewHolder requests a page when a LoadingHolder is bound while loading is true. The loader
 * reports back through the shared LoadCallback, which updates page and loading and refreshes the
 * whole list. Subclasses override getItemViewType but reuse this creation and binding.
 */
package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.comment.adapter.CommentRvAdapter;
import com.zalretor.comment.adapter.CommentSubRvAdapter;

/**
 *
 * 刷新封装
 */
public class LoadMoreNewsAdapterWrapper extends RecyclerView.Adapter {

    /**
     * A failed load sets this false, which turns the footer into the "no more" view and stops
     * further requests. A successful load sets it true again.
     */
    public boolean loading = true;
    private final int baseViewType = 0;
    private RecyclerView.Adapter innerAdapter;
    private DataLoader loader;
    LoadCallback loadMoreListener;
    /**
     * Index of the next page to request; it starts at 0 and grows by one after each reported
     * success.
     */
    private int page = 0;

    public LoadMoreNewsAdapterWrapper(RecyclerView.Adapter innerAdapter, DataLoader loader) {
        this.innerAdapter = innerAdapter;
        this.loader = loader;
        // Success advances the page and keeps the footer a loading view, so binding it again
        // requests the following page. Failure sets loading false and ends requests until
        // something sets it true again.
        loadMoreListener = new LoadCallback() {
            @Override
            public void onLoadSuccess() {
                page++;
                loading = true;
                notifyDataSetChanged();
            }

            @Override
            public void onLoadFailure() {
                loading = false;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout ids double as view types, so each footer type is inflated from its own id. Both
        // bar layouts share BarNoMoreHolder.
        if (viewType == R.layout.my_msg_nomore) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreHolder(view);
        } else if(viewType== R.layout.bar_choose_nomore){
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new BarNoMoreHolder(view);
        } else if(viewType==R.layout.bar_topic_nomore) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new BarNoMoreHolder(view);
        } else if (viewType == R.layout.my_com_loading) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == R.layout.my_msg_empty) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == R.layout.comment_list_empty) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingHolder(view);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding a loading footer triggers the load of 5 items. The empty layouts also use
        // LoadingHolder, so showing them requests a page too while loading is true.
        if (holder instanceof LoadingHolder) {
            if (loading) {
                requestLoad(page, 5);
            }
        } else if(holder instanceof NoMoreHolder){
            ((NoMoreHolder) holder).infoView.setText(getNoMoreText(holder));
        } else {
            // BarNoMoreHolder matches neither check above, so it also reaches the inner adapter's
            // binding.
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Picks the text by the inner adapter's class, checking the discussion adapter, the production
     * adapter, then both comment adapters, with the general message as the default.
     */
    private String getNoMoreText(ViewHolder holder){
        Context context = holder.itemView.getContext();
        if(innerAdapter instanceof MyDiscussionAdapter) {
            return context.getResources().getString(R.string.no_more_discussion);
        } else if(innerAdapter instanceof MyProductionAdapter){
            return context.getResources().getString(R.string.no_more_production);
        } else if(innerAdapter instanceof CommentRvAdapter || innerAdapter instanceof CommentSubRvAdapter){
            return context.getResources().getString(R.string.comment_no_more_msg);
        }
        return context.getResources().getString(R.string.no_more_msg);
    }


    /**
     * Without a loader nothing is requested and no callback arrives, so the footer stays a loading
     * view.
     */
    private void requestLoad(int page, int pageSize) {
        if (loader != null) {
            loader.load(page, pageSize, loadMoreListener);
        }
    }

    public LoadCallback getLoadMoreListener() {
        return loadMoreListener;
    }


    @Override
    public int getItemViewType(int position) {
        // the last position is the footer: empty view, loading view or "no more" view
        if (position >= getItemCount() - 1) {
            // With an empty inner adapter the count is 1, so position 0 is both the footer and the
            // empty view.
            if(getItemCount()==1){
                return R.layout.my_msg_empty;
            }
            if (loading) {
                return R.layout.my_com_loading;
            } else {
                return R.layout.my_msg_nomore;
            }
        } else
            return baseViewType;
    }


    @Override
    public int getItemCount() {
        // One extra row always holds the footer, so 3 inner items give 4 rows with the footer at
        // position 3.
        return innerAdapter.getItemCount() + 1;
    }


    static class BarNoMoreHolder extends ViewHolder{
        TextView infoView;

        public BarNoMoreHolder(View itemView) {
            super(itemView);
            infoView = (TextView) itemView.findViewById(R.id.bar_no_more_info);
        }
    }

    static class NoMoreHolder extends ViewHolder{
        TextView infoView;

        public NoMoreHolder(View itemView) {
            super(itemView);
            infoView = (TextView) itemView.findViewById(R.id.no_more_info);
        }
    }

    static class LoadingHolder extends ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only items laid out by a StaggeredGridLayoutManager carry its LayoutParams, so other
        // layouts skip the span change.
        if (isStaggeredItem(holder)) {
            int position = holder.getLayoutPosition();
            applyFullSpan(holder, position);
        }
    }

    private boolean isStaggeredItem(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    // lets the footer span all columns of a staggered grid
    protected void applyFullSpan(ViewHolder holder, int position) {
        // Uses the layout position read at attach time, so with 5 rows only the row at position 4
        // spans the full width.
        if (position == getItemCount() - 1) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                    holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

}
