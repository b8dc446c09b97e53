package com.zalretor.comment.presenter;

import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;

/**
 * The comment sheet's requests.
 */
public interface ICommentPresenter {
    void loadComment(FeedCommentQueryReq req, CommentPresenterImpl.ICommentRequestLisenter lisenter);

    void addComment(FeedCommentAddReq req, CommentPresenterImpl.ICommentAddRequestLisenter lisenter);

    void likeComment(FeedFavoriteCommentReq req, CommentPresenterImpl.ICommentLikeRequestLisenter lisenter);

    void reportComment(ReportCateGoryReq req, CommentPresenterImpl.ICommentReportRequestLisenter lisenter);

    void deleteComment(FeedCommentDeleteReq req, CommentPresenterImpl.ICommentDeleteRequestLisenter lisenter);
}
