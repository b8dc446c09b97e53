/*
 * Runs the same five kinds of request as CommentModelImpl, this time for reply comments, along the
 * same path: serialize with Gson, build a Call, wrap the outcome in an RspCall and pass both to
 * pip.asyncR. Each instance creates one Pip of its own. Loading uses queryReplyComment and yields
 * a FeedReplyComment array, while add, like, report and delete call the same api methods as
 * CommentModelImpl. Unlike that model, onReturn calls onSuccess without checking the response for
 * null, and addComment sends the request without checking the content.
 */
package com.zalretor.comment.model;

import com.google.gson.Gson;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.pip.Pip;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.bean.FeedReplyComment;
import com.zalretor.comment.bean.FeedReplyCommentQueryReq;
import com.zalretor.comment.presenter.SubCommentPresenterImpl;

import retrofit2.Call;

public class SubCommentModelImpl implements ISubCommentModel {
    /**
     * Built once in the constructor from the AppManger application and shared by every request.
     */
    private Pip pip;
    public SubCommentModelImpl(){
        this.pip = new Pip(AppManger.getInstance().getApp());
    }

    /**
     * Success passes the whole RealRsp, not just its data, so the listener receives the wrapper
     * with the FeedReplyComment array inside.
     */
    @Override
    public void loadComment(FeedReplyCommentQueryReq dataBean ,final SubCommentPresenterImpl.ICommentRequestLisenter lisenter) {

        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().queryReplyComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<FeedReplyComment[]>>(FeedReplyComment[].class) {
            @Override
            public void onReturn(RealRsp<FeedReplyComment[]> response) {
                // No null check on response, so a null response reaches the listener as is.
                if(lisenter!= null){
                    lisenter.onSuccess(response);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (lisenter != null){
                    // Concatenation with an empty string maps a null message to the text "null".
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };

        pip.asyncR(call, rspCall);
    }

    /**
     * There is no empty-content guard: the request is sent whatever the content, and the listener
     * gets the RealRsp holding CommentData.
     */
    @Override
    public void addComment(FeedCommentAddReq dataBean, final SubCommentPresenterImpl.ICommentAddRequestLisenter lisenter) {

        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().addComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<CommentData>>(CommentData.class) {
            @Override
            public void onReturn(RealRsp<CommentData> response) {
                if(lisenter!= null){
                    lisenter.onSuccess(response);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (lisenter != null){
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };
        pip.asyncR(call, rspCall);
    }

    /**
     * Uses favoriteComment; the FeedFavoriteCommentRsp class token matches the RealRsp type
     * argument.
     */
    @Override
    public void likeComment(FeedFavoriteCommentReq dataBean, final SubCommentPresenterImpl.ICommentLikeRequestLisenter lisenter) {
        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().favoriteComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<FeedFavoriteCommentRsp>>(FeedFavoriteCommentRsp.class) {
            @Override
            public void onReturn(RealRsp<FeedFavoriteCommentRsp> response) {
                if(lisenter!= null){
                    lisenter.onSuccess(response);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (lisenter != null){
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };
        pip.asyncR(call, rspCall);
    }

    /**
     * Issues queryReportCategory, so success carries an array of ReportItemData.
     */
    @Override
    public void reportComment(ReportCateGoryReq dataBean, final SubCommentPresenterImpl.ICommentReportRequestLisenter lisenter) {
        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().queryReportCategory(reqParam);
        RspCall rspCall = new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
            @Override
            public void onReturn(RealRsp<ReportItemData[]> response) {
                if(lisenter!= null){
                    lisenter.onSuccess(response);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (lisenter != null){
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };
        pip.asyncR(call, rspCall);
    }

    /**
     * Typed to Object, so the success wrapper carries no specific data type.
     */
    @Override
    public void deleteComment(FeedCommentDeleteReq dataBean, final SubCommentPresenterImpl.ICommentDeleteRequestLisenter lisenter) {
        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().deleteComment(reqParam);

        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> response) {
                if(lisenter!= null){
                    lisenter.onSuccess(response);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (lisenter != null){
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };

        pip.asyncR(call, rspCall);
    }
}
