package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalretor.android.jarvis.R;

/**
 * A list with a pull-to-refresh frame and three state views (progress, empty, error) laid over it:
 * one of the list or a state view shows at a time. The state views come from the layout_progress,
 * layout_empty and layout_error attributes, or from the setters. An EasyDataObserver on the adapter shows the
 * empty view when the list has no items.
 */
public class EasyRecyclerView extends FrameLayout {
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout progressView;
    private FrameLayout emptyView;
    private FrameLayout errorView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = stateFrame(context);
        emptyView = stateFrame(context);
        errorView = stateFrame(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
        try {
            inflateState(progressView, a.getResourceId(R.styleable.EasyRecyclerView_layout_progress, 0));
            inflateState(emptyView, a.getResourceId(R.styleable.EasyRecyclerView_layout_empty, 0));
            inflateState(errorView, a.getResourceId(R.styleable.EasyRecyclerView_layout_error, 0));
        } finally {
            a.recycle();
        }
    }

    private void inflateState(FrameLayout frame, int layoutRes) {
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, frame);
        }
    }

    private FrameLayout stateFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setVisibility(GONE);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frame;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new EasyDataObserver(this));
        showRecycler();
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public View getProgressView() {
        return stateChild(progressView);
    }

    public View getEmptyView() {
        return stateChild(emptyView);
    }

    public View getErrorView() {
        return stateChild(errorView);
    }

    private View stateChild(FrameLayout frame) {
        return frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
    }

    public void setProgressView(View view) {
        setStateView(progressView, view);
    }

    public void setEmptyView(View view) {
        setStateView(emptyView, view);
    }

    public void setErrorView(View view) {
        setStateView(errorView, view);
    }

    private void setStateView(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * With notify set, the refresh listener runs as if the user had pulled.
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        refreshLayout.setRefreshing(refreshing);
        if (refreshing && notify && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setRefreshingColor(int... colors) {
        refreshLayout.setColorSchemeColors(colors);
    }

    public void setRefreshingColorResources(int... colorRes) {
        int[] colors = new int[colorRes.length];
        for (int i = 0; i < colorRes.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorRes[i]);
        }
        refreshLayout.setColorSchemeColors(colors);
    }

    public void showRecycler() {
        show(null);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(VISIBLE);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(FrameLayout state) {
        progressView.setVisibility(state == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
        if (state != null) {
            refreshLayout.setRefreshing(false);
            recyclerView.setVisibility(INVISIBLE);
        }
    }
}
