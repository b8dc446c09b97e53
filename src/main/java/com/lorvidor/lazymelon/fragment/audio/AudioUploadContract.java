/*
 * Pairs an upload view with its presenter. The presenter starts an audio upload from a request, a
 * file suffix, a user id and a local file path. The view receives either the response text on
 * success or the error together with the original request on failure.
 */
package com.lorvidor.lazymelon.fragment.audio;

import com.lorvidor.lazymelon.libs.mvp.base.BasePresenter;
import com.lorvidor.lazymelon.libs.mvp.base.BaseView;
import com.lorvidor.lazymelon.param.CommonAudioReq;

/**
 * 语音上传的 View 与 Presenter 接口
 */
public interface AudioUploadContract {

    interface UploadView extends BaseView<UploadPresenter> {
        void onUploadSuccess(String result);

        void onUploadFailure(Throwable error, CommonAudioReq request);
    }

    interface UploadPresenter extends BasePresenter {
        void uploadAudio(CommonAudioReq request, String suffix, String uid, String audiodir);
    }

}
