package com.zalretor.comment.model;

import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.presenter.CommentPresenterImpl;

/**
 * The comment sheet's requests to the server.
 */
public interface ICommentModel {
    void loadComment(FeedCommentQueryReq dataBean, CommentPresenterImpl.ICommentRequestLisenter lisenter);

    void addComment(FeedCommentAddReq dataBean, CommentPresenterImpl.ICommentAddRequestLisenter lisenter);

    void likeComment(FeedFavoriteCommentReq dataBean, CommentPresenterImpl.ICommentLikeRequestLisenter lisenter);

    void reportComment(ReportCateGoryReq dataBean, CommentPresenterImpl.ICommentReportRequestLisenter lisenter);

    void deleteComment(FeedCommentDeleteReq dataBean, CommentPresenterImpl.ICommentDeleteRequestLisenter lisenter);
}
