/*
 * Drives a post detail page: it loads the post, pages its comments, sends text and audio comments,
 * deletes the post or a comment and toggles the like, reporting each outcome to the attached
 * SquareDetailView. SquareApi calls run on an IO thread, deliver on the main thread and are added
 * to mDisposableManager. The audio comment goes through FileUploader instead, and its call is held
 * in uploadCall so detachView can cancel it. Calls share the paging cursor lastId and the sending
 * flag.
 */
package com.zalretor.square.presenter.impl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.topic.view.SquareDetailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CommentPresenter extends BasePresenter<SquareDetailView> {
    private Context context;
    /**
     * Created once in the constructor and used by every request here except loadPostDetail, which
     * builds its own SquareApi from Speedy.
     */
    private SquareApi api;

    /**
     * Comment paging cursor, sent as last_id and replaced by the server's last_id after each
     * successful page; a failed page leaves it unchanged, so the next call asks for the same page
     * again.
     */
    private long lastId;

    public CommentPresenter(Context context) {
        this.context = context;
        this.api = Speedy.get().appendObservalApi(SquareApi.class);
    }

    public void loadPostDetail(long postID) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", postID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDisposableManager.add(Speedy.get().appendObservalApi(SquareApi.class)
                .getSquareDetail(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> {
                    // If data is not a ListBean the cast throws, and RxJava routes that to the
                    // error branch and showDetailLoadError.
                    return (ListBean) rsp.data;
                })
                .subscribe(srcBean -> {
                    // A post whose content is null is dropped with no view callback at all,
                    // neither detail nor error.
                    if (srcBean.getContent() != null) {
                        mView.showSquareDetail(srcBean);
                    }
                }, e -> {
                    mView.showDetailLoadError();
                }));
    }

    /**
     * Uploads the file at path with its MD5, duration and location. A null bean or content throws
     * inside the try, is reported through showAudioCommentError, and nothing is uploaded.
     */
    public void uploadAudioComment(ListBean bean, int duration, String path) {
        File file = new File(path);
        String audiomd5 = FileUtils.readFileMd5(file);
        JSONObject sayData = new JSONObject();

        try {
            sayData.put("post_id", bean.getId());
            sayData.put("cid", bean.getContent().getVid());
            sayData.put("province", UserInfoManager.getProvince(AppContextHolder.getAppContext()));
            sayData.put("city", UserInfoManager.getCity(AppContextHolder.getAppContext()));
            sayData.put("duration", duration);
            sayData.put("md5", audiomd5);
        } catch (Exception e) {
            showUploadError(e);
            return;
        }

        // The URL is the upload base from AppManger plus the audio comment path, and the reply
        // arrives on uploadCallback. Each call replaces uploadCall, so detachView can cancel only
        // the latest upload.
        uploadCall = FileUploader.uploadFile(file, AppManger.getInstance().getM().getUploadUrl() + "api/square/comment/audio/add/", "audio", sayData.toString(), uploadCallback);
    }

    /**
     * Skips the report when no view is attached, since upload callbacks do not go through
     * mDisposableManager.
     */
    private void showUploadError(Throwable e) {
        if (mView != null) {
            mView.showAudioCommentError(e);
        }
    }

    private void showComment(CommentResp.CommentBean bean) {
        if (mView != null) {
            mView.onAudioCommentSent(bean);
        }
    }

    Call<ResponseBody> uploadCall;
    /**
     * Receives FileUploader results for uploadAudioComment: a reply body is parsed directly as a
     * CommentBean with Gson and passed to the view, progress is ignored and failures go to
     * showAudioCommentError.
     */
    FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onProgress(long current, long total, boolean done) {
        }

        @Override
        public void onResponse(Call<ResponseBody> call, String response) {
            CommentResp.CommentBean commentBean = new Gson().fromJson(response, CommentResp.CommentBean.class);
            showComment(commentBean);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            showUploadError(t);
        }
    };

    /**
     * True while a text comment request is in flight; sendComment returns without any view
     * callback until it clears, and each exit path resets it.
     */
    private boolean sending = false;

    public void sendComment(ListBean bean, String comment) {
        if (sending) return;
        sending = true;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("post_id", bean.getId());
            requestJson.put("cid", bean.getContent().getVid());
            requestJson.put("content", comment);
            requestJson.put("province", UserInfoManager.getProvince(AppContextHolder.getAppContext()));
            requestJson.put("city", UserInfoManager.getCity(AppContextHolder.getAppContext()));
        } catch (Exception e) {
            // A null bean or content ends up here; the flag is cleared so later sends are not
            // blocked, and the view gets no error.
            sending = false;
            return;
        }

        mDisposableManager.add(api.addComment(requestJson.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> {
                    return (CommentResp.CommentBean) rsp.data;
                })
                .subscribe(commentBean -> {
                    mView.onTextCommentSent(commentBean);
                    sending = false;
                }, throwable -> {
                    mView.showCommentSendError(throwable);
                    sending = false;
                }));
    }

    /**
     * Pages comments 10 at a time with lastId as the cursor. It starts at 0 and belongs to the
     * presenter, not to postId; a refresh, which the page asks for with a new comment list, starts
     * it at 0 again.
     */
    public void loadComments(long postId, boolean refresh) {
        if (refresh) {
            lastId = 0;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("post_id", postId);
            // Without refresh, last_id is the cursor saved from the previous successful page, so
            // two calls made before the first reply both send the same cursor.
            param.put("last_id", lastId);
            param.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mDisposableManager.add(api.getCommentList(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> {
                    return (CommentResp) rsp.data;
                })
                .subscribe(commentResp -> {
                    mView.showComments(commentResp);
                    lastId = commentResp.getLast_id();
                }, throwable -> {
                    mView.showCommentsLoadError();
                }));
    }

    public void deletePost(long postId) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", postId);
        } catch (JSONException e) {
            return;
        }

        mDisposableManager.add(api.deleteSquare(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
            mView.onPostDeleted();
        }, throwable -> {
            // A CodeThrowable's server message is toasted as is, while any other error toasts a
            // fixed message; the view hears of the failure either way.
            if (throwable instanceof CodeThrowable) {
                Toaster.show(context, throwable.getMessage());
            } else {
                Toaster.show(context, "删除帖子失败");
            }
            mView.onPostDeleteFailed();
        }));
    }

    /**
     * pos is not sent; it only travels back to onCommentDeleted or onCommentDeleteFailed. Toasts
     * here use the app context rather than the presenter's context.
     */
    public void deleteComment(long commentId, int pos) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", commentId);
        } catch (JSONException e) {
            return;
        }

        mDisposableManager.add(api.deleteComment(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
            mView.onCommentDeleted(pos);
        }, throwable -> {
            if (throwable instanceof CodeThrowable) {
                Toaster.show(AppContextHolder.getAppContext(), throwable.getMessage());
            } else {
                Toaster.show(AppContextHolder.getAppContext(), "删除评论失败");
            }
            mView.onCommentDeleteFailed(pos);
        }));
    }
    /**
     * The like is a toggle driven by the bean: getLiked() == 1 adds is_cancel=1 to undo it, and
     * any other value leaves the field out and likes the post. The post is named by postID, not by
     * the bean's id.
     */
    public void likePost(long postID, ListBean bean) {
        // When the user is not logged in, a login dialog is shown and nothing is sent.
        if (checkLogin()) {
            return;
        }
        if (null == bean) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("id", postID);
            param.put("type", 1);
            if (bean.getLiked() == 1) {
                param.put("is_cancel", 1);
            }
        } catch (JSONException e) {
            return;
        }

        mDisposableManager.add(api.likeOrDislike(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(rsp -> {
                    // The response data goes to the view untouched; the bean's like state is not
                    // changed here.
                    mView.showLikeResult(rsp.data);
                }, throwable -> {
                    // Server-coded errors are toasted; any other error goes to showLikeError.
                    if (throwable instanceof CodeThrowable) {
                        Toaster.show(context, throwable.getMessage());
                    } else {
                        mView.showLikeError();
                    }
                }));
    }

    /**
     * Returns true, after showing a login dialog, when the user is not logged in, and context must
     * then be a FragmentActivity for the cast. The success callback is empty, so the blocked
     * action is not retried after login.
     */
    private boolean checkLogin() {
        if (UserInfoManager.isLogin(context)) {
            return false;
        }
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.square_page.toString())
                .loginWithDialog((FragmentActivity) context, new LoginKey() {
                    @Override
                    public void onLoginSuccess() {

                    }
                }).setTitle("请登录").show();
        return true;
    }

    @Override
    public void detachView() {
        // Also cancels the last audio upload started by uploadAudioComment, if one was made.
        super.detachView();
        if (uploadCall != null) {
            uploadCall.cancel();
        }
    }
}
