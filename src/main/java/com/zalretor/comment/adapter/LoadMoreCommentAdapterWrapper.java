/*
 * Keeps the base class's single footer row but picks view types from FeedSubComment items in the
 * wrapped adapter's data set. Items with a non-empty reply list get type 1, other items get 0, and
 * a null item gets the bar_choose_nomore layout. The footer layout depends on isHavaLoadMore, not
 * on the base class's hasMoreData.
 */
package com.zalretor.comment.adapter;

import android.util.Log;

import com.zalretor.android.jarvis.R;
import com.zalretor.comment.bean.FeedSubComment;

/**
 * 加载更多装饰器模式.
 */
public class LoadMoreCommentAdapterWrapper extends LoadMoreCommentBaseWrapper {
    private BaseAdapter mAdapter;
    /**
     * Starts false, so the footer shows the no-more row until a caller sets it to true.
     */
    public boolean isHavaLoadMore = false;

    public LoadMoreCommentAdapterWrapper(BaseAdapter adapter, OnLoad onLoad) {
        super(adapter, onLoad);
        this.mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer row added by the base class; everything before it maps
        // to the wrapped data set by the same index.
        if (position < getItemCount() - 1) {
            FeedSubComment feedCommentInfo = (FeedSubComment) mAdapter.getDataSet().get(position);
            if (feedCommentInfo != null) {
                if (feedCommentInfo.getReply_comments() != null) {
                    if (feedCommentInfo.getReply_comments() != null && feedCommentInfo.getReply_comments().size() > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else {
                return R.layout.bar_choose_nomore;
            }
        } else {
            // An inner adapter with no items leaves the footer as the only row, and it gets the
            // empty-list layout.
            if (getItemCount() == 1) {
                return R.layout.comment_list_empty;
            } else if (isHavaLoadMore) {
                Log.e("LM", "getviewtype " + position + "  hasMoreData  ");
                return R.layout.my_comment_loading;
            } else {
                Log.e("LM", "getviewtype " + position + "  noMoreData  ");
                return R.layout.my_msg_nomore_comment;
            }
        }
        return 0;
    }
}
