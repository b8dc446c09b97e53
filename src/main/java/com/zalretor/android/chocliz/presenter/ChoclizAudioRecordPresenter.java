package com.zalretor.android.chocliz.presenter;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.android.chocliz.repo.data.model.CholizCommentAddReq;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Uploads a recorded bullet comment (the voice as "audio", the request as JSON) and tells the
 * record button the server's new comment or the failure.
 */
public class ChoclizAudioRecordPresenter extends BasePresenter<ChoclizAudioRecordFragment2> {

    public void sendAudioChat(final CholizCommentAddReq req, String url, OkHttpClient client, String filePath) {
        FileUploader.uploadFile(new File(filePath), url, "audio", new Gson().toJson(req), new FileUploader.UploadCallback() {
            @Override
            public void onProgress(long total, long progress, boolean done) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, String response) {
                if (mView != null) {
                    mView.onAudioSendSuccess(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mView != null) {
                    mView.onAudioSendFail(t, req);
                }
            }
        });
    }
}
