/*
 * Implements the upload presenter by sending a local audio file through FileUploader, with the
 * request serialized to JSON by Gson. The outcome goes to the view, and an audio_upload status
 * event is logged with the elapsed seconds. The constructor registers this object as the view's
 * presenter. uploadAudio stores the request and start time that the shared callback reads when the
 * response arrives, and unsubscribe cancels the pending call.
 */
package com.lorvidor.lazymelon.fragment.audio;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.libs.util.ViewProxyUtils;
import com.lorvidor.lazymelon.param.CommonAudioReq;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.comment.bean.log.OptionStatusLog;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 语音上传
 */
public class AudioUploader implements AudioUploadContract.UploadPresenter {

    /**
     * Holds the latest upload call; each uploadAudio replaces it, so only the most recent call can
     * be cancelled.
     */
    Call<ResponseBody> uploadCall;
    AudioUploadContract.UploadView view;
    FragmentActivity activity;

    /**
     * Request of the latest upload, handed back to the view on failure.
     */
    CommonAudioReq request;

    public AudioUploader(@NonNull FragmentActivity activity, @NonNull AudioUploadContract.UploadView view) {
        this.activity = ViewProxyUtils.checkNotNull(activity);
        this.view = ViewProxyUtils.checkNotNull(view);
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        if (uploadCall != null) {
            uploadCall.cancel();
        }
    }

    @Override
    public void uploadAudio(CommonAudioReq request, String suffix, String uid, String audiodir) {
        // An empty or null path returns without calling the view, so neither success nor failure
        // is reported.
        if (TextUtils.isEmpty(audiodir)) {
            return;
        }
        this.request = request;
        // The single callback object shares request and startTime, so both always describe the
        // most recent call.
        startTime = System.currentTimeMillis();
        uploadCall = FileUploader.uploadFile(new File(audiodir), suffix, "audio", new Gson().toJson(request), uploadCallback);
    }

    private long startTime = 0;

    FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onProgress(long bytesWritten, long contentLength, boolean done) {

        }

        @Override
        public void onResponse(Call<ResponseBody> call, String result) {
            if (view != null) {
                view.onUploadSuccess(result);
            }
            // Elapsed time in seconds: a start at 1000 ms and an end at 3500 ms gives 2.5.
            double use = (System.currentTimeMillis() - startTime) / 1000.0; // s
            EventLogger.getInstance().logEvent(new OptionStatusLog("audio_upload", "success", use));

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            handleFailure(t);
        }

        // Mirrors the success path: the view gets the error plus the stored request, then a fail
        // status is logged with the elapsed seconds.
        private void handleFailure(Throwable t) {
            if (view != null) {
                view.onUploadFailure(t, request);
            }
            double use = (System.currentTimeMillis() - startTime) / 1000.0; // s
            EventLogger.getInstance().logEvent(new OptionStatusLog("audio_upload", "fail", use));
        }
    };


}
