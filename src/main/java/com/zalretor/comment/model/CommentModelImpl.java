/*
 * Sends comment requests through a Pip network client and relays each outcome to a listener
 * supplied by the caller. Every operation follows the same path: the request bean is serialized to
 * a JSON string with a new Gson, that string goes to one api method that yields a Retrofit Call of
 * BaseRsp, and an anonymous RspCall typed to the expected payload is handed with the call to
 * pip.asyncR. The RspCall's onReturn forwards results to the listener's onSuccess, and onError
 * forwards a message to onFailure. The only state is the Pip built in the constructor.
 */
package com.zalretor.comment.model;

import android.text.TextUtils;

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
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedCommentQueryRsp;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.presenter.CommentPresenterImpl;

import retrofit2.Call;

public class CommentModelImpl implements ICommentModel {

    /**
     * Created once per model instance and reused by every request method.
     */
    private Pip pip;

    /**
     * Takes the application object from the AppManger singleton at construction time.
     */
    public CommentModelImpl() {
        this.pip = new Pip(AppManger.getInstance().getApp());
    }

    /**
     * Unlike the other methods here, success hands the listener only response.data, the
     * FeedCommentQueryRsp, not the RealRsp wrapper.
     */
    @Override
    public void loadComment(FeedCommentQueryReq dataBean, final CommentPresenterImpl.ICommentRequestLisenter lisenter) {

        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().queryComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<FeedCommentQueryRsp>>(FeedCommentQueryRsp.class) {
            @Override
            public void onReturn(RealRsp<FeedCommentQueryRsp> response) {
                // A null response is dropped, so in that case the listener gets neither callback.
                if (lisenter != null && response != null) {
                    lisenter.onSuccess(response.data);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A null throwable is ignored. Otherwise the raw message is passed on and may
                // itself be null, unlike the other methods, which prefix it with an empty string.
                if (e != null && lisenter != null) {
                    lisenter.onFailure(e.getMessage());
                }
            }
        };

        pip.asyncR(call, rspCall);
    }

    /**
     * On success the listener receives the whole RealRsp holding the created CommentData.
     */
    @Override
    public void addComment(FeedCommentAddReq dataBean, final CommentPresenterImpl.ICommentAddRequestLisenter lisenter) {

        // Returns before any request when the content is null or empty (TextUtils.isEmpty), so the
        // listener is never called in that case.
        if(TextUtils.isEmpty(dataBean.getContent())){
            return;
        }
        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().addComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<CommentData>>(CommentData.class) {
            @Override
            public void onReturn(RealRsp<CommentData> response) {
                if (lisenter != null && response != null) {
                    lisenter.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (lisenter != null) {
                    // Concatenating with an empty string turns a null message into the text "null"
                    // instead of passing null.
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };

        pip.asyncR(call, rspCall);
    }

    /**
     * Sends the favorite request through favoriteComment and hands back the wrapped
     * FeedFavoriteCommentRsp.
     */
    @Override
    public void likeComment(FeedFavoriteCommentReq dataBean, final CommentPresenterImpl.ICommentLikeRequestLisenter lisenter) {
        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().favoriteComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<FeedFavoriteCommentRsp>>(FeedFavoriteCommentRsp.class) {
            @Override
            public void onReturn(RealRsp<FeedFavoriteCommentRsp> response) {
                if (lisenter != null && response != null) {
                    lisenter.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (lisenter != null) {
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };
        pip.asyncR(call, rspCall);
    }

    /**
     * Goes through queryReportCategory, so the success payload is an array of ReportItemData; the
     * array class token given to RspCall matches the RealRsp type argument.
     */
    @Override
    public void reportComment(ReportCateGoryReq dataBean, final CommentPresenterImpl.ICommentReportRequestLisenter lisenter) {

        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().queryReportCategory(reqParam);
        RspCall rspCall = new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
            @Override
            public void onReturn(RealRsp<ReportItemData[]> response) {
                if (lisenter != null && response != null) {
                    lisenter.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (lisenter != null) {
                    lisenter.onFailure("" + e.getMessage());
                }
            }
        };
        pip.asyncR(call, rspCall);
    }


    /**
     * The payload is typed as plain Object, so the listener gets the RealRsp wrapper without a
     * specific data type.
     */
    @Override
    public void deleteComment(FeedCommentDeleteReq dataBean, final CommentPresenterImpl.ICommentDeleteRequestLisenter lisenter) {

        String reqParam = new Gson().toJson(dataBean);
        Call<BaseRsp> call = pip.getApiReq().deleteComment(reqParam);
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> response) {
                if(lisenter != null && response != null){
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
