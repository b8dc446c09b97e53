package com.zalretor.comment.presenter;

import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedReplyCommentQueryReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;

/**
 * A comment's reply page's requests.
 */
public interface ISubCommentPresenter {
    void loadComment(FeedReplyCommentQueryReq req, SubCommentPresenterImpl.ICommentRequestLisenter lisenter);

    void addComment(FeedCommentAddReq req, SubCommentPresenterImpl.ICommentAddRequestLisenter lisenter);

    void likeComment(FeedFavoriteCommentReq req, SubCommentPresenterImpl.ICommentLikeRequestLisenter lisenter);

    void reportComment(ReportCateGoryReq req, SubCommentPresenterImpl.ICommentReportRequestLisenter lisenter);

    void deleteComment(FeedCommentDeleteReq req, SubCommentPresenterImpl.ICommentDeleteRequestLisenter lisenter);
}
