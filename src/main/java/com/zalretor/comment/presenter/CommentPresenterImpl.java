package com.zalretor.comment.presenter;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedCommentQueryRsp;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.model.CommentModelImpl;
import com.zalretor.comment.model.ICommentModel;
import com.zalretor.comment.view.ICommentView;

/**
 * The comment sheet's presenter: hands each request to the model, whose answer goes to the
 * listener the view passed.
 */
public class CommentPresenterImpl implements ICommentPresenter {
    private final ICommentView view;
    private final ICommentModel model;

    public CommentPresenterImpl(ICommentView view) {
        this.view = view;
        this.model = new CommentModelImpl();
    }

    @Override
    public void loadComment(FeedCommentQueryReq req, ICommentRequestLisenter lisenter) {
        model.loadComment(req, lisenter);
    }

    @Override
    public void addComment(FeedCommentAddReq req, ICommentAddRequestLisenter lisenter) {
        model.addComment(req, lisenter);
    }

    @Override
    public void likeComment(FeedFavoriteCommentReq req, ICommentLikeRequestLisenter lisenter) {
        model.likeComment(req, lisenter);
    }

    @Override
    public void reportComment(ReportCateGoryReq req, ICommentReportRequestLisenter lisenter) {
        model.reportComment(req, lisenter);
    }

    @Override
    public void deleteComment(FeedCommentDeleteReq req, ICommentDeleteRequestLisenter lisenter) {
        model.deleteComment(req, lisenter);
    }

    public interface ICommentRequestLisenter {
        void onSuccess(FeedCommentQueryRsp rsp);

        void onFailure(String code);
    }

    public interface ICommentAddRequestLisenter {
        void onSuccess(RealRsp<CommentData> rsp);

        void onFailure(String code);
    }

    public interface ICommentLikeRequestLisenter {
        void onSuccess(RealRsp<FeedFavoriteCommentRsp> rsp);

        void onFailure(String code);
    }

    public interface ICommentReportRequestLisenter {
        void onSuccess(RealRsp<ReportItemData[]> rsp);

        void onFailure(String code);
    }

    public interface ICommentDeleteRequestLisenter {
        void onSuccess(RealRsp<Object> rsp);

        void onFailure(String code);
    }
}
