package com.zalretor.comment.adapter;

import com.zalretor.android.jarvis.R;
import com.zalretor.comment.bean.FeedReplyComment;

/**
 * The reply page's load-more wrapper: the top-level comment's head row (0), reply rows (1), and
 * the footer (loading or no more).
 */
public class LoadSubCommentAdapterWrapper extends LoadMoreCommentBaseWrapper {
    private BaseAdapter mAdapter;

    public LoadSubCommentAdapterWrapper(BaseAdapter adapter, OnLoad onLoad) {
        super(adapter, onLoad);
        this.mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getItemCount() - 1) {
            FeedReplyComment comment = (FeedReplyComment) mAdapter.getDataSet().get(position);
            return comment.isMain() ? 0 : 1;
        }
        return hasMoreData ? R.layout.my_comment_loading : R.layout.my_msg_nomore_comment;
    }
}
