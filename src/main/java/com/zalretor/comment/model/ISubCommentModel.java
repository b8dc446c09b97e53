package com.zalretor.comment.model;

import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedReplyCommentQueryReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.presenter.SubCommentPresenterImpl;

/**
 * A comment's reply page's requests to the server.
 */
public interface ISubCommentModel {
    void loadComment(FeedReplyCommentQueryReq dataBean, SubCommentPresenterImpl.ICommentRequestLisenter lisenter);

    void addComment(FeedCommentAddReq dataBean, SubCommentPresenterImpl.ICommentAddRequestLisenter lisenter);

    void likeComment(FeedFavoriteCommentReq dataBean, SubCommentPresenterImpl.ICommentLikeRequestLisenter lisenter);

    void reportComment(ReportCateGoryReq dataBean, SubCommentPresenterImpl.ICommentReportRequestLisenter lisenter);

    void deleteComment(FeedCommentDeleteReq dataBean, SubCommentPresenterImpl.ICommentDeleteRequestLisenter lisenter);
}
