package com.zalretor.comment.view;

import com.zalretor.comment.bean.FeedCommentQueryReq;

/**
 * The comment sheet, as its presenter sees it: loads the page a query names.
 */
public interface ICommentView {
    void onDataLoaded(FeedCommentQueryReq req);
}
