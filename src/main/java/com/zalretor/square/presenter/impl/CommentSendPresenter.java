/*
 * Publishes a square post made of text, an audio clip, or both, and reports the outcome to the
 * attached SquareTrendFragment. uploadAudio sends the file with its MD5, duration and location
 * through FileUploader, with this presenter as the callback, and hands the comment_id from the
 * reply to the view. sendComment accepts such an id as audio_comment_id. The sending flag lets
 * only one post request run at a time.
 */
package com.zalretor.square.presenter.impl;

import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.AppManger;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.SquareTrendFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CommentSendPresenter extends BasePresenter<SquareTrendFragment> implements FileUploader.UploadCallback{
    private static final String TAG = "e";
    private boolean sending;

    public void sendText(String text, boolean hide) {
        sendTextInternal(text, hide);
    }
    private void sendTextInternal(String text, boolean hide) {
        // A text-only post: commentId 0 attaches no audio.
        sendComment(text, 0, hide);
    }

    public void sendComment(String text, long commentId, boolean hide) {
        if (sending) return;
        // An empty post is refused: without an audio id (commentId ≤ 0) the text must be
        // non-empty. For example, text "" with commentId 42 passes and posts audio only.
        if (commentId <= 0 && TextUtils.isEmpty(text)) {
            return;
        }
        sending = true;
        // Trimming happens after the emptiness checks, so text "  " passes them and is sent as an
        // empty string.
        String commentText = text == null ? null : text.trim();
        JSONObject param = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text)) {
                param.put("text", commentText);
            }
            if (commentId > 0) {
                param.put("audio_comment_id", commentId);
            }
            // Always present: 1 when hide is true, else 0.
            param.put("hide_location", hide ? 1 : 0);
        } catch(JSONException e) {
            // A failed put is only logged; the post request is still sent.
            e.printStackTrace();
        }

        addSubscribe(Speedy.get()
                .appendObservalApi(SquareApi.class)
                .postSquare(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // A reply without data counts as a failure, and either way the flag is cleared
                    // afterwards so the next post can go.
                    if (rsp != null && rsp.data != null) {
                        showSentComment((ListBean) rsp.data);
                    } else {
                        showError(new RuntimeException());
                    }
                    sending = false;
                }, error -> {
                    showError(error);
                    sending = false;
                }));
    }

    /**
     * The upload reports back through this presenter's onResponse and onFailure; its call is not
     * kept, so it cannot be cancelled here.
     */
    public void uploadAudio(File audioFile, int duration, String audioText) {
        String audioMd5 = FileUtils.readFileMd5(audioFile);
        JSONObject sayData = new JSONObject();
        try {
            sayData.put("duration", duration);
            sayData.put("city", UserInfoManager.getCity(AppContextHolder.getAppContext()));
            sayData.put("province", UserInfoManager.getProvince(AppContextHolder.getAppContext()));
            sayData.put("md5", audioMd5);
        } catch (Exception e) {
            showAudioUploadFailed();
            return;
        }

        FileUploader.uploadFile(audioFile, AppManger.getInstance().getM().getUploadUrl() + "api/square/audio/add/", "audio", sayData.toString(), this);
    }

    private void showSentComment(ListBean bean) {
        if (mView != null) {
            mView.onPostSuccess(bean);
        }
    }

    private void showError(Throwable e) {
        if (null != mView) {
            mView.onPostError(e);
        }
    }

    private void showAudioUploadFailed() {
        if (mView != null) {
            mView.onAudioUploadFailed();
        }
    }

    private void showAudioUploaded(long commentId) {
        if (mView != null) {
            mView.onAudioUploaded(commentId);
        }
    }

    @Override
    public void onProgress(long current, long total, boolean done) {

    }

    @Override
    public void onResponse(Call<ResponseBody> call, String response) {
        try {
            JSONObject result = new JSONObject(response);
            long commentId = result.getLong("comment_id");
            showAudioUploaded(commentId);
        } catch (Exception e) {
            showAudioUploadFailed();
            return;
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        showAudioUploadFailed();
    }

    public void reset() {

    }
}
