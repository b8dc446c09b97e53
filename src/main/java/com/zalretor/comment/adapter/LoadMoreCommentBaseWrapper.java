/*
 * Wraps another RecyclerView adapter and appends one footer row after its items. The footer shows
 * an empty layout when the inner adapter has no items, a loading row while hasMoreData holds, and
 * otherwise a no-more row. Binding a loading row asks OnLoad for page mPagePosition with size 5
 * and hands it mILoadCallBack. Success advances the page and refreshes the list; failure clears
 * hasMoreData so the footer becomes the no-more row. All other positions and view types go to the
 * inner adapter.
 */
package com.zalretor.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

/**
 * 加载更多装饰器模式.
 */
public class LoadMoreCommentBaseWrapper extends RecyclerView.Adapter {
    private RecyclerView.Adapter mAdapter;
    private OnLoad mOnLoad;
    /**
     * Fixed page size sent with every load request.
     */
    private static final int mPageSize = 5;
    /**
     * Next page index to request: it starts at 0 and moves forward only in onSuccess, so after a
     * failure the same page is asked for when a loading row is bound again.
     */
    private int mPagePosition = 0;
    public boolean hasMoreData = true;

    public LoadMoreCommentBaseWrapper(RecyclerView.Adapter adapter, OnLoad onLoad) {
        mAdapter = adapter;
        mOnLoad = onLoad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer layouts get their own holders. my_msg_empty also uses LoadingItemVH, so binding
        // the empty row requests a page too.
        if (viewType == R.layout.my_msg_nomore_comment) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreItemVH(itemView);
        } else if (viewType == R.layout.bar_choose_nomore) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new NoMoreItemBar(itemView);
        } else if (viewType == R.layout.my_comment_loading) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingItemVH(itemView);
        } else if (viewType == R.layout.my_msg_empty) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new LoadingItemVH(itemView);
        }
        // Any other type, such as the inner adapter's item types, is created by the inner adapter.
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingItemVH) {
            Log.e("LM", "评论---  1   -----");
            // A load is requested every time a loading row is bound. After onSuccess calls
            // notifyDataSetChanged, a loading footer that is still shown is bound again and asks
            // for the next page, so loading repeats until a load fails.
            requestData(mPagePosition, mPageSize);
        } else if (holder instanceof NoMoreItemVH) {
            Log.e("LM", "评论---  2   -----");
            ((NoMoreItemVH) holder).noMoreInfoView.setText(getNoMoreText(holder));
        } else {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Comment adapters get the comment-specific no-more text, and every other adapter gets the
     * generic one.
     */
    private String getNoMoreText(RecyclerView.ViewHolder holder){
        Context context = holder.itemView.getContext();
        if (mAdapter instanceof CommentRvAdapter || mAdapter instanceof CommentSubRvAdapter){
            return context.getResources().getString(R.string.comment_no_more_msg);
        }else{
            return context.getResources().getString(R.string.no_more_msg);
        }
    }

    private void requestData(int pagePosition, int pageSize) {
        if (mOnLoad != null) {
            mOnLoad.load(pagePosition, pageSize, mILoadCallBack);
        }
    }

    /**
     * Handed to OnLoad with each request and also returned by getILoadCallBack, so code outside
     * the wrapper can report load results the same way.
     */
    ILoadCallback mILoadCallBack = new ILoadCallback() {
        @Override
        public void onSuccess() {
            mPagePosition++;
            hasMoreData = true;
            notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
            hasMoreData = false;
            notifyDataSetChanged();
        }
    };

    public ILoadCallback getILoadCallBack() {
        return mILoadCallBack;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. For example, 0 inner items give a count of 1 and
        // the empty layout, while 3 items give a count of 4, and position 3 is the loading or
        // no-more row.
        if (position == getItemCount() - 1) {
            if (getItemCount() == 1) {
                return R.layout.my_msg_empty;
            } else if (hasMoreData) {
                return R.layout.my_comment_loading;
            } else {
                return R.layout.my_msg_nomore_comment;
            }
        }else{
            return mAdapter.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid, the footer is made to span all columns so it sits below every
        // column of items.
        if (isStaggeredGridLayout(holder)) {
            handleLayoutIfStaggeredGridLayout(holder, holder.getLayoutPosition());
        }
    }

    /**
     * True only when the row's layout params come from a StaggeredGridLayoutManager, which is what
     * makes the cast in handleLayoutIfStaggeredGridLayout valid.
     */
    private boolean isStaggeredGridLayout(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            return true;
        }
        return false;
    }

    protected void handleLayoutIfStaggeredGridLayout(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            StaggeredGridLayoutManager.LayoutParams p =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            p.setFullSpan(true);
        }
    }

    static class LoadingItemVH extends RecyclerView.ViewHolder {

        public LoadingItemVH(View itemView) {
            super(itemView);
        }
    }

    static class NoMoreItemVH extends RecyclerView.ViewHolder {
        TextView noMoreInfoView;

        public NoMoreItemVH(View itemView) {
            super(itemView);
            noMoreInfoView = (TextView) itemView.findViewById(R.id.no_more_info);
        }
    }

    static class NoMoreItemBar extends RecyclerView.ViewHolder {
        TextView noMoreInfoView;

        public NoMoreItemBar(View itemView) {
            super(itemView);
            noMoreInfoView = (TextView) itemView.findViewById(R.id.bar_no_more_info);
        }
    }
}
