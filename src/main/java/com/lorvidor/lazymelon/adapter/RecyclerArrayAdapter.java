package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over an array of items, with header and footer views and a paging footer: the
 * "more" view (shown while more can load: onMoreShow asks for the next page), the "no more" view
 * (after stopMore) and the error view (after pauseMore; a click on it resumes).
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    private static final int STATE_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_NONE = 0;

    protected List<T> items;
    protected final Context mContext;
    protected final List<ItemView> headers = new ArrayList<>();
    protected final List<ItemView> footers = new ArrayList<>();
    private boolean notifyOnChange = true;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private final FooterView footer = new FooterView();

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, new ArrayList<>(Arrays.asList(objects)));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        items = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    /** The view type of the item at a data position; 0 unless overridden. */
    public int getViewType(int position) {
        return 0;
    }

    // ---- paging footer ----

    /** The footer that shows while more pages can load; onMoreShow is called when it comes into view. */
    public View setMore(@LayoutRes int res, OnMoreListener listener) {
        footer.moreRes = res;
        footer.moreListener = listener;
        return null;
    }

    public View setMore(@LayoutRes int res, final OnLoadMoreListener listener) {
        return setMore(res, new OnMoreListener() {
            @Override
            public void onMoreShow() {
                listener.onLoadMore();
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    public View setNoMore(@LayoutRes int res) {
        return setNoMore(res, null);
    }

    public View setNoMore(@LayoutRes int res, OnNoMoreListener listener) {
        footer.noMoreRes = res;
        footer.noMoreListener = listener;
        return null;
    }

    public View setError(@LayoutRes int res, OnErrorListener listener) {
        footer.errorRes = res;
        footer.errorListener = listener;
        return null;
    }

    /** No more pages: the footer shows the "no more" view. */
    public void stopMore() {
        footer.setState(STATE_NO_MORE);
    }

    /** Loading failed: the footer shows the error view. */
    public void pauseMore() {
        footer.setState(STATE_ERROR);
    }

    /** After an error: shows the "more" view again, which asks for the page once more. */
    public void resumeMore() {
        footer.setState(STATE_MORE);
    }

    // ---- headers and footers ----

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        notifyItemInserted(headers.size() + getCount() + footers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** Whether the paging footer (more / no more / error) is set up. */
    public boolean hasLoadingFooter() {
        return footer.hasView();
    }

    public int getFooterCount() {
        return footers.size() + (footer.hasView() ? 1 : 0);
    }

    // ---- data ----

    public void add(T object) {
        items.add(object);
        if (notifyOnChange) notifyItemInserted(headers.size() + getCount() - 1);
        footer.onDataAdded(1);
    }

    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            items.addAll(collection);
        }
        // A first page changes the whole list: inserted above the paging footer that showed alone, it
        // would be laid out from that footer, the list opening at its end.
        if (notifyOnChange && count > 0 && getCount() == count) notifyDataSetChanged();
        else if (notifyOnChange && count > 0) notifyItemRangeInserted(headers.size() + getCount() - count, count);
        footer.onDataAdded(count);
    }

    public void addAll(T[] items) {
        addAll(items == null ? null : Arrays.asList(items));
    }

    public void add(T object, int index) {
        items.add(index, object);
        if (notifyOnChange) notifyItemInserted(headers.size() + index);
    }

    public void delete(T object) {
        int position = items.indexOf(object);
        if (position >= 0) {
            remove(position);
        }
    }

    public void remove(int position) {
        items.remove(position);
        if (notifyOnChange) notifyItemRemoved(headers.size() + position);
    }

    /** Empties the list; paging starts again from the "more" footer. */
    public void clear() {
        items.clear();
        footer.state = STATE_NONE;
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public List<T> getAllData() {
        return new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /** For a GridLayoutManager: headers and footers take the whole row. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < headers.size() || position >= headers.size() + getCount() ? maxCount : 1;
            }
        };
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public final int getItemCount() {
        return headers.size() + getCount() + getFooterCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return headerType(position);
        }
        int data = position - headers.size();
        if (data < getCount()) {
            return getViewType(data);
        }
        int foot = data - getCount();
        return foot < footers.size() ? footerType(foot) : FooterView.TYPE;
    }

    private static int headerType(int index) {
        return -1000 - index;
    }

    private static int footerType(int index) {
        return -2000 - index;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FooterView.TYPE) {
            return new StateViewHolder(footer.createView(parent));
        }
        if (viewType <= -1000 && viewType > -2000) {
            return new StateViewHolder(headers.get(-1000 - viewType).onCreateView(parent));
        }
        if (viewType <= -2000 && viewType > -3000) {
            return new StateViewHolder(footers.get(-2000 - viewType).onCreateView(parent));
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
            }
        });
        holder.itemView.setOnLongClickListener(v -> itemLongClickListener != null
                && itemLongClickListener.onItemLongClick(holder.getAdapterPosition() - headers.size()));
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int data = position - headers.size();
        if (data < getCount()) {
            OnBindViewHolder(holder, data);
            return;
        }
        int foot = data - getCount();
        if (foot < footers.size()) {
            footers.get(foot).onBindView(holder.itemView);
        } else {
            footer.container = (ViewGroup) holder.itemView;
            footer.bind();
        }
    }

    private static class StateViewHolder extends BaseViewHolder<Object> {
        StateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The paging footer: one view whose content follows the state. */
    private class FooterView {
        static final int TYPE = -3000;
        int state = STATE_NONE;
        int moreRes;
        int noMoreRes;
        int errorRes;
        OnMoreListener moreListener;
        OnNoMoreListener noMoreListener;
        OnErrorListener errorListener;
        private ViewGroup container;

        boolean hasView() {
            return moreListener != null || noMoreRes != 0 || errorRes != 0;
        }

        void onDataAdded(int count) {
            // New data after a stop or an error (or at first) shows the "more" footer again; an
            // empty page stops paging.
            if (count == 0 && state != STATE_NONE) {
                setState(STATE_NO_MORE);
            } else if (count > 0) {
                setState(STATE_MORE);
            }
        }

        void setState(int newState) {
            state = newState;
            if (hasView()) {
                notifyItemChanged(getItemCount() - 1);
            }
        }

        View createView(ViewGroup parent) {
            container = new android.widget.FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return container;
        }

        void bind() {
            if (container == null) {
                return;
            }
            container.removeAllViews();
            int res = state == STATE_NO_MORE ? noMoreRes : state == STATE_ERROR ? errorRes
                    : state == STATE_MORE ? moreRes : 0;
            if (res == 0) {
                return;
            }
            // The show callbacks are posted: they may change the footer, which a bind must not do.
            View view = LayoutInflater.from(container.getContext()).inflate(res, container, false);
            container.addView(view);
            if (state == STATE_MORE && moreListener != null) {
                view.setOnClickListener(v -> moreListener.onMoreClick());
                view.post(moreListener::onMoreShow);
            } else if (state == STATE_NO_MORE && noMoreListener != null) {
                view.setOnClickListener(v -> noMoreListener.onNoMoreClick());
                view.post(noMoreListener::onNoMoreShow);
            } else if (state == STATE_ERROR && errorListener != null) {
                view.setOnClickListener(v -> {
                    errorListener.onErrorClick();
                    resumeMore();
                });
                view.post(errorListener::onErrorShow);
            }
        }
    }

    /** Replaces the item at position (a data position, headers not counted). */
    public void update(T object, int position) {
        items.set(position, object);
        if (notifyOnChange) notifyItemChanged(headers.size() + position);
    }

    public void removeFooter(ItemView view) {
        int position = headers.size() + getCount() + footers.indexOf(view);
        if (footers.remove(view)) notifyItemRemoved(position);
    }
}
