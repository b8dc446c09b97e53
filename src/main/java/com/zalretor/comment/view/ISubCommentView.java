package com.zalretor.comment.view;

import com.zalretor.comment.bean.FeedReplyCommentQueryReq;

/**
 * A comment's reply page, as its presenter sees it.
 */
public interface ISubCommentView {
    void onDataLoadStart();

    void onDataLoaded(FeedReplyCommentQueryReq req);
}
