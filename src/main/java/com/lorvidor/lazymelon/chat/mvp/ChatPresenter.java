/*
 * Drives message sending for a chat page: text goes as JSON through the pip client to the add_msg
 * endpoint, and audio is uploaded as a file plus request JSON through FileUploader. Every send
 * logs a sent event first, then a success or fail event tagged with pageSource and toUid, and only
 * then calls the view if it is still attached. Audio results arrive through the shared
 * uploadListener, which reads the currentAddMsgReq stored by sendAudioChat. toUid, pageSource and
 * initData are read when events are logged, not when the presenter is built. onDestroy detaches
 * the view and tells the server the private chat is left.
 */
package com.lorvidor.lazymelon.chat.mvp;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chat.pojo.AddMsgReq;
import com.lorvidor.lazymelon.libs.util.ViewProxyUtils;
import com.lorvidor.lazymelon.param.log.chat.MessageFail;
import com.lorvidor.lazymelon.param.log.chat.MessageSentEvent;
import com.lorvidor.lazymelon.param.log.chat.MessageSuccess;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

//聊天页面的Presenter层
public class ChatPresenter implements ChatContract.Presenter {
    @NonNull
    private CompositeDisposable mCompositeDisposable;
    ChatRoomApi chatRoomApi;
    ChatContract.View chatView;
    FragmentActivity fragmentActivity;
    /**
     * Stays 0 until setToUid is called, and that value is then used in logged events and in the
     * leave request.
     */
    long toUid;
    /**
     * Latest audio upload; kept only so unsubscribe can cancel it.
     */
    Call<ResponseBody> call;
    /**
     * JSON text read only when a reply upload succeeds, to pull the comment ids for the reply
     * event.
     */
    String initData;
    /**
     * Only the most recent audio request is held, so upload callbacks report whichever request was
     * started last.
     */
    AddMsgReq currentAddMsgReq;

    Pip pip;
    /**
     * Defaults to Private; onAudioReplySuccess maps Private to Private_reply and any other source
     * to Servant_reply.
     */
    EMConstant.ChatSource pageSource = EMConstant.ChatSource.Private;//默认的聊天页面来源是会话私聊

    public void updatePageSource(EMConstant.ChatSource chatSource) {
        this.pageSource = chatSource;
    }

    public void setInitData(String initData) {
        this.initData = initData;
    }

    public ChatPresenter(@NonNull FragmentActivity activity, @NonNull ChatContract.View view) {
        fragmentActivity = ViewProxyUtils.wrap(activity);
        chatView = ViewProxyUtils.wrap(view);
        chatRoomApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
        mCompositeDisposable = new CompositeDisposable();
        // The unwrapped view registers this presenter; the wrapped copy is what the callbacks
        // below talk to.
        view.setPresenter(this);
        pip = MainApplication.getInstance().getPipClient();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Drops Rx subscriptions and cancels any audio upload still running; text requests sent
        // through pip are not cancelled here.
        mCompositeDisposable.clear();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the view makes every later callback skip its view call, so late network replies
        // cannot reach a destroyed page.
        chatView = null;
        fragmentActivity = null;
        exitPrivateChat();
    }

    //通知服务端退出私聊
    private void exitPrivateChat() {
        try {
            JSONObject json = new JSONObject();
            // The server identifies the chat to leave by the target uid alone; the reply is
            // ignored in both callbacks.
            json.put("t_uid", toUid);

            Call<BaseRsp> response = pip.getApi().leavePrivateChat(json.toString());
            RspCall<RealRsp<String>> rspCall = new RspCall<RealRsp<String>>(String.class) {
                @Override
                public void onReturn(RealRsp<String> rsp) {

                }

                @Override
                public void onError(Throwable t) {

                }
            };
            pip.asyncRequest(response, rspCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setToUid(long eid) {
        this.toUid = eid;
    }

    //发送聊天文本
    @Override
    public void sendChatText(final AddMsgReq addMsgReq, final String content) {
        // The sent event is logged before the request, so a failure yields a sent event followed
        // by a fail event.
        onChatSend(false);
        final String requestJson = new Gson().toJson(addMsgReq);
        String url = BaseUrl.getHttpUrl() + "api/chat/add_msg/";
        Call<BaseRsp> response = pip.getApi().postJson(url, requestJson);
        RspCall<RealRsp<String>> rspCall = new RspCall<RealRsp<String>>(String.class) {
            @Override
            public void onReturn(RealRsp<String> rsp) {
                // rsp.data is handed to the view as the new message id alongside the original
                // text.
                onTextSendSuccess();
                if (chatView != null) {
                    chatView.onTextSendSuccess(rsp.data, content);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The fail event is logged even after destroy; only the view call and the toast
                // depend on an attached view.
                onChatFail(false);
                if (chatView != null) {
                    chatView.onTextSendFail(addMsgReq);
                    Toaster.show(MainApplication.getInstance(), "请求失败，请稍后重试");
                }
            }
        };
        pip.asyncRequest(response, rspCall);
    }

    //发送聊天语音
    @Override
    public void sendAudioChat(AddMsgReq currentAddMsg, String fileName, String audioName, String audioSavePath) {
        // An empty path returns at once, with no sent event and no view callback.
        if (TextUtils.isEmpty(audioSavePath)) {
            return;
        }
        onChatSend(true);
        // Must be set before the upload starts, because uploadListener reads this field when the
        // response arrives.
        this.currentAddMsgReq = currentAddMsg;
        String json = new Gson().toJson(currentAddMsg);
        File file = new File(audioSavePath);
        // The request JSON travels with the file, which is sent under the audio_file form field.
        call = FileUploader.uploadFile(file, fileName, "audio_file", json, uploadListener);
    }

    //接口监听
    FileUploader.UploadCallback uploadListener = new FileUploader.UploadCallback() {
        @Override
        public void onResponse(Call<ResponseBody> call, String response) {
            // A non-null comment_id marks the upload as a voice reply, which logs the reply event
            // in place of the plain audio success event.
            boolean isReply = currentAddMsgReq.getComment_id() != null;
            if (isReply) {
                onAudioReplySuccess(currentAddMsgReq.getDuration());
            } else {
                onAudioSuccess(currentAddMsgReq.getDuration());
            }
            if (chatView != null) {
                chatView.onAudioSendSuccess(response, isReply);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Shares requestFail with no other caller, which logs an audio fail and returns
            // currentAddMsgReq to the view.
            requestFail(t);
        }

        @Override
        public void onProgress(long progress, long total, boolean done) {

        }
    };


    //语音发送失败，便于重新调用发送接口
    private void requestFail(Throwable t) {
        onChatFail(true);
        if (chatView != null) {
            chatView.onAudioSendFail(t, currentAddMsgReq);
        }
    }

    public void onTextSendSuccess() {
        // Text messages log a duration of 0.
        MessageSuccess event = new MessageSuccess(pageSource, EMConstant.ChatStyle.text, toUid, 0);
        EventLogger.getInstance().logEvent(event);
    }

    public void onChatFail(boolean isAudio) {
        // isAudio picks the chat style: true gives audio, false gives text.
        EMConstant.ChatStyle type = isAudio ? EMConstant.ChatStyle.audio : EMConstant.ChatStyle.text;
        MessageFail event = new MessageFail(pageSource, type);
        EventLogger.getInstance().logEvent(event);
    }

    public void onAudioSuccess(int duration) {
        MessageSuccess event = new MessageSuccess(pageSource, EMConstant.ChatStyle.audio, toUid, duration);
        EventLogger.getInstance().logEvent(event);
    }

    /**
     * 语音评论对应的消息的
     *
     * @param duration
     */
    public void onAudioReplySuccess(int duration) {
        try {
            // Any failure, such as initData not being JSON or a key missing or non-numeric so
            // Long.parseLong throws, is caught and the reply event is skipped.
            JSONObject obj = new JSONObject(initData);
            long vid = Long.parseLong(obj.optString("comment_vid"));
            long category_id = Long.parseLong(obj.optString("category_id"));
            long comment_id = Long.parseLong(obj.optString("comment_id"));
            // For example, pageSource Private with duration 5 logs Private_reply, audio, toUid, 5
            // and the three ids from initData.
            MessageSuccess event = new MessageSuccess(
                    pageSource == EMConstant.ChatSource.Private ? EMConstant.ChatSource.Private_reply : EMConstant.ChatSource.Servant_reply,
                    EMConstant.ChatStyle.audio, toUid, duration, vid, category_id, comment_id);
            EventLogger.getInstance().logEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onChatSend(boolean isAudio) {
        EMConstant.ChatStyle type = isAudio ? EMConstant.ChatStyle.audio : EMConstant.ChatStyle.text;
        MessageSentEvent event = new MessageSentEvent(pageSource, type, toUid);
        EventLogger.getInstance().logEvent(event);
    }
}
