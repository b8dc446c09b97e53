/*
 * Pairs the chat view and presenter: the presenter sends text or uploads audio for an AddMsgReq,
 * then reports back through the view's success or fail methods.
 */
package com.lorvidor.lazymelon.chat.mvp;

import com.lorvidor.lazymelon.chat.pojo.AddMsgReq;
import com.lorvidor.lazymelon.libs.mvp.base.BasePresenter;
import com.lorvidor.lazymelon.libs.mvp.base.BaseView;

//聊天页面契约
public interface ChatContract {

    interface View extends BaseView<Presenter> {
        void onTextSendSuccess(String id, String content);

        /**
         * Gets the original request back so the caller can resend it.
         */
        void onTextSendFail(AddMsgReq addMsgReq);

        /**
         * Carries the upload error together with the request whose audio failed, so it can be
         * retried.
         */
        void onAudioSendFail(Throwable t, AddMsgReq currentAddMsg);

        /**
         * response is the raw upload response text; isReply is true when the request carried a
         * comment_id.
         */
        void onAudioSendSuccess(String response, boolean isReply);
    }

    interface Presenter extends BasePresenter {
        void sendChatText(AddMsgReq addMsgReq, String content);

        void sendAudioChat(AddMsgReq currentAddMsg, String fileName, String audioName, String audioSavePath);

        /**
         * Target user id, read when events are logged and when the leave notice is sent.
         */
        void setToUid(long eid);

        void onDestroy();
    }
}
