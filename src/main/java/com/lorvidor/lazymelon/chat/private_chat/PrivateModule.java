/*
 * Connects a one-to-one chat screen to the MQTT push channel and to the chat HTTP APIs. Pushed
 * payloads arrive in the MQTT callback, are parsed with Gson and filtered by recipient and peer.
 * They are then passed through a main-looper Handler to the PrivateChatImp callback, so appendMsg
 * and recall run on the main thread. The callback is registered in the constructor and in
 * onResume, and removed in onPause, which also drops queued Handler messages. Request methods
 * return RxJava Observables that post JSON bodies through Speedy-built APIs. setUserId must be
 * given the peer's id before pushed messages are delivered or dispose sends a request.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvidor.lazymelon.chatgroup.IMMessageHandler;
import com.lorvidor.lazymelon.chatgroup.im.IMComponent;
import com.lorvidor.lazymelon.chatgroup.model.ChatAudioResponse;
import com.lorvidor.lazymelon.chatgroup.model.ChatMsgList;
import com.lorvidor.lazymelon.chatgroup.model.SecurityResp;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatMsgReq;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatMsgResult;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.cmd_msg.ChatRemoveMsg;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.pip.api.UserApi;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.mqtt2.MQTTManager2;
import com.zalretor.mqtt2.service.section.MQTTCallBack;
import com.zalretor.mqtt2.service.section.UHMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PrivateModule implements IMComponent<String, String, ChatGroupMsg> {

    /**
     * Handler what codes that tell a new message from a recall when MQTT work is posted to the
     * main looper.
     */
    private final int MSG_TYPE = 0x111;
    private final int RECALL_TYPE = 0x112;

    /**
     * MQTT data_type values that receiveMsg switches on; a push of any other type is ignored.
     */
    private final String RECALL_COMMAND = "CM:RECALL";
    private final String MSG_COMMAND = "V8:Msg";

    private PrivateChatImp privateChatImp;
    private static final String TAG = "chat";
    /**
     * Id of the chat peer, set by setUserId. recvMsg delivers only messages whose sender matches
     * it, and dispose sends it as t_uid. While it is empty, recvMsg drops every batch and dispose
     * skips the request.
     */
    private String userId;
    private Gson gson = new Gson();

    /**
     * Bound to the main looper, so the PrivateChatImp callbacks run on the UI thread whatever
     * thread the MQTT client calls back on. msg.obj is cast according to what, so each what code
     * must only be sent with its matching object type.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TYPE:
                    ChatGroupMsg obj = (ChatGroupMsg) msg.obj;
                    privateChatImp.appendMsg(obj);
                    break;
                case RECALL_TYPE:
                    ChatRemoveMsg removeMsg = (ChatRemoveMsg) msg.obj;
                    privateChatImp.recall(removeMsg.getMsg_id());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered under TAG in the constructor and in onResume, and unregistered in onPause. A
     * payload missing meta or plain_data is dropped before the type switch.
     */
    MQTTCallBack mqttCallBack = new MQTTCallBack() {
        @Override
        public void receiveMsg(UHMessage uhMessage) {

            if (uhMessage.getMeta() == null || uhMessage.getPlain_data() == null) {
                return;
            }

            switch (uhMessage.getData_type()) {
                case MSG_COMMAND:
                    recvMsg(uhMessage);
                    break;
                case RECALL_COMMAND:
                    recallMsg(uhMessage);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void connected() {

        }
    };

    /**
     * Registers the MQTT callback at once, so pushes can arrive before setUserId; recvMsg drops
     * them until the id is set.
     */
    public PrivateModule(PrivateChatImp privateChatImp) {
        this.privateChatImp = privateChatImp;
        MQTTManager2.getInstance().registerMsgCallBack(TAG, mqttCallBack);
    }

    @Override
    public void logout() {

    }

    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Unregisters the callback and clears every pending Handler message, so messages queued before
     * a pause are not appended after it.
     */
    private void detach() {
        MQTTManager2.getInstance().unregisterMsgCallBack(TAG, mqttCallBack);
        handler.removeCallbacksAndMessages(null);
    }

    /**************************
     * mqtt callback
     **************************/

    private void recallMsg(UHMessage uhMessage) {
        ChatRemoveMsg removeMsg = gson.fromJson(uhMessage.getPlain_data(), ChatRemoveMsg.class);
        // The recall is applied only when its recipient is the logged-in user; recalls addressed
        // to anyone else are ignored.
        if (!TextUtils.equals(removeMsg.getTo(), UserInfoManager.getUserId(AppManger.getInstance().getApp()))) {
            return;
        }
        // Message.obtain takes a pooled Message; the Handler then calls recall with the removed
        // message id on the main thread.
        Message message = Message.obtain();
        message.obj = removeMsg;
        message.what = RECALL_TYPE;
        handler.sendMessage(message);
    }

    private void recvMsg(UHMessage uhMessage) {
        // plain_data holds a JSON array, so a single push can carry several messages; a null parse
        // result ends processing.
        List<ChatGroupMsg> list = gson.fromJson(
                uhMessage.getPlain_data(),
                new TypeToken<List<ChatGroupMsg>>() {
                }.getType());
        if (list == null) {
            return;
        }
        // Null entries and entries from other senders are skipped. The first non-null entry that
        // fails any other check below ends the whole batch, so entries after it are not delivered.
        for (ChatGroupMsg msg : list) {
            if (msg == null) {
                continue;
            }
            if (msg.getTo() == null) {
                return;
            }
            if (!TextUtils.equals(msg.getTo().getId(), UserInfoManager.getUserId(AppManger.getInstance().getApp()))) {
                return;
            }
            if (msg.getFrom() == null) {
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            // Messages from other senders belong to other conversations. With peer "42", an entry
            // from "7" is skipped and the next entry is still checked.
            if (!TextUtils.equals(userId, msg.getFrom().getId())) {
                continue;
            }
            Message message = Message.obtain();
            message.obj = msg;
            message.what = MSG_TYPE;
            handler.sendMessage(message);
        }
    }

    @Override
    public Observable<Boolean> dispose(String userId) {
        // Without a peer id there is no conversation to close, so this reports success without a
        // request. The userId parameter is not used; the field is what gets sent.
        if (TextUtils.isEmpty(this.userId)) {
            return Observable.just(true);
        }
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("t_uid", this.userId);
        } catch (JSONException e) {
            e.printStackTrace();
            return Observable.just(false);
        }

        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .disposeChat(obj.toString())
                .flatMap(new Function<RealRsp<Object>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(RealRsp<Object> rsp) throws Exception {
                        // Any server response counts as success and clears the callback reference;
                        // the response body is not inspected.
                        privateChatImp = null;
                        return Observable.just(true);
                    }
                });
    }

    public Observable<RealRsp<AuthorInfoRsp>> loadUser(String userId) {
        // A JSONException is only printed, and the request is still sent with whatever the object
        // holds.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Speedy.get().appendObservalApi(UserApi.class)
                .getAuthorInfo(obj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<ChatGroupMsg>> fetchHistory(String subscriber, long seed, int offset, int count) {
        // The body is built inside subscribe, so it runs on the io scheduler set below. offset and
        // count are not sent; paging rests on the seed timestamp alone.
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("t_uid", subscriber);
                    object.put("timestamp", seed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitter.onNext(object);
                emitter.onComplete();
            }
        })
                .flatMap(new Function<JSONObject, ObservableSource<RealRsp<ChatMsgList>>>() {
                    @Override
                    public ObservableSource<RealRsp<ChatMsgList>> apply(JSONObject jsonObject) throws Exception {
                        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                .fetchChatHistory(jsonObject.toString());
                    }
                })
                .flatMap(new Function<RealRsp<ChatMsgList>, ObservableSource<List<ChatGroupMsg>>>() {
                    @Override
                    public ObservableSource<List<ChatGroupMsg>> apply(RealRsp<ChatMsgList> rsp) throws Exception {
                        // A null response or null data yields an empty list instead of an error,
                        // so the subscriber sees no history rather than a failure.
                        if (rsp == null || rsp.data == null) {
                            return Observable.just(new ArrayList<ChatGroupMsg>());
                        } else {
                            // This runs before observeOn, so setBanned is called on an io thread,
                            // not on the main thread.
                            privateChatImp.setBanned(rsp.data.getIs_banned());
                            Collections.sort(rsp.data.getMsg_list(), new Comparator<ChatGroupMsg>() {
                                @Override
                                public int compare(ChatGroupMsg o1, ChatGroupMsg o2) {
                                    // Sorts by send_time in ascending order, oldest first. Only
                                    // the sign of the long difference is returned, so gaps beyond
                                    // the int range still order correctly. For example, 1000
                                    // against 3000 gives diff -2000 and returns -1.
                                    long diff = o1.getSend_time() - o2.getSend_time();
                                    if (diff < 0) {
                                        return -1;
                                    } else if (diff == 0) {
                                        return 0;
                                    }
                                    return 1;
                                }
                            });
                            return Observable.just(rsp.data.getMsg_list());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onResume() {
        MQTTManager2.getInstance().registerMsgCallBack(TAG, mqttCallBack);
    }

    @Override
    public void onPause() {
        detach();
    }

    /**
     * No schedulers are applied, so the MD5 read and the upload start on the subscribing thread.
     * The response is parsed directly as the data bean. A parse failure, or a null bean that
     * throws on getAudio_url, ends in onError with the exception message appended.
     */
    public Observable<String> updateAudio(File file) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The CDN base URL plus the audio path, the "audio" name and the JSON string of
                // md5 and scene are all handed to FileUploader.
                String updateUrl = BaseUrl.getCdnUrl() + "api/chatroom/upload_audio_msg/";

                JSONObject param = new JSONObject();
                try {
                    param.put("md5", FileUtils.readFileMd5(file));
                    param.put("scene", "chat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FileUploader.uploadFile(file, updateUrl, "audio", param.toString(), new FileUploader.UploadCallback() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, String r) {
                        try {
                            ChatAudioResponse.DataBean bean = new Gson().fromJson(r,
                                    ChatAudioResponse.DataBean.class);
                            emitter.onNext(bean.getAudio_url());
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(new Throwable("upload audio failed" + e.getMessage()));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        emitter.onError(new Throwable("upload audio failed" + t.getMessage()));
                    }
                });
            }
        });
    }

    @Override
    public Observable<Boolean> sendMessage(final ChatGroupMsg chatGroupMsg, int userId, String identify) {
        // The request takes content and content_type from the message and its recipient id from
        // getTo, with conversation_type fixed to "chat"; the userId parameter is not used.
        return Observable.create(new ObservableOnSubscribe<ChatMsgReq>() {
            @Override
            public void subscribe(ObservableEmitter<ChatMsgReq> emitter) throws Exception {
                ChatMsgReq chatMsgReq = new ChatMsgReq();
                chatMsgReq.setContent(chatGroupMsg.getContent());
                chatMsgReq.setContent_type(chatGroupMsg.getContent_type());
                chatMsgReq.setConversation_type("chat");
                chatMsgReq.setT_uid(chatGroupMsg.getTo().getId());
                emitter.onNext(chatMsgReq);
                emitter.onComplete();
            }
        })
                .flatMap(new Function<ChatMsgReq, ObservableSource<RealRsp<ChatMsgResult>>>() {
                    @Override
                    public ObservableSource<RealRsp<ChatMsgResult>> apply(ChatMsgReq chatMsgReq) throws Exception {
                        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                .sendChatMsg(JsonUtils.toJson(chatMsgReq));
                    }
                })
                .flatMap(new Function<RealRsp<ChatMsgResult>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(RealRsp<ChatMsgResult> result) throws Exception {
                        // Maps the response to a string in which "" means sent. Code "A0000",
                        // error_code 0 and a returned msg copy the server's to, from, content, id
                        // and send time into chatGroupMsg. A nonzero error_code with an error_msg
                        // returns that text. Every other case, including A0000 with error_code 0
                        // but no msg, falls through to the generic send-error string. For example,
                        // A0000 with error_code 5 and error_msg "blocked" yields "blocked".
                        if (result != null && result.data != null) {
                            if (TextUtils.equals("A0000", result.code)) {
                                if (result.data.getError_code() == 0) {
                                    if (result.data.getMsg() != null) {
                                        chatGroupMsg.setTo(result.data.getMsg().getTo());
                                        chatGroupMsg.setFrom(result.data.getMsg().getFrom());
                                        chatGroupMsg.setContent(result.data.getMsg().getContent());
                                        chatGroupMsg.setMsg_id(result.data.getMsg().getMsg_id());
                                        chatGroupMsg.setSend_time(result.data.getMsg().getSend_time());
                                        sendMessageSuccessLog(result.data, identify);
                                        return Observable.just("");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(result.data.getError_msg())) {
                                        // A failed message still gets an id and a send time, both
                                        // taken from the current millisecond clock.
                                        chatGroupMsg.setMsg_id("" + System.currentTimeMillis());
                                        chatGroupMsg.setSend_time(System.currentTimeMillis());
                                        String identifier = chatGroupMsg.getLogEvent();
                                        if (!TextUtils.isEmpty(identifier)) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("to_uid", chatGroupMsg.getTo().getId());
                                            map.put("error", result.data.getError_msg());
                                            LogReporter.getInstance().reportEvent("message_fail", identifier, map);
                                        }
                                        return Observable.just(result.data.getError_msg());
                                    }
                                }
                            }
                            // Reached only when result and data exist but neither branch above
                            // returned. A null result skips this step and leaves the id and time
                            // unset.
                            chatGroupMsg.setMsg_id("" + System.currentTimeMillis());
                            chatGroupMsg.setSend_time(System.currentTimeMillis());
                        }

                        // A message_fail event is reported only when the message carries a log
                        // event identifier.
                        String identifier = chatGroupMsg.getLogEvent();
                        if (!TextUtils.isEmpty(identifier)) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("to_uid", chatGroupMsg.getTo().getId());
                            map.put("error", AppManger.getInstance().getApp().getString(R.string.msg_send_error));
                            LogReporter.getInstance().reportEvent("message_fail", identifier, map);
                        }
                        return Observable.just(AppManger.getInstance().getApp().getString(R.string.msg_send_error));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String msg) throws Exception {
                        // Runs on the main thread after observeOn. showToast is called even with
                        // "" on success, and the Boolean is true only for the empty string.
                        privateChatImp.showToast(msg);
                        return Observable.just(TextUtils.isEmpty(msg));
                    }
                });
    }

    /**
     * Reads the message returned by the server, not the local one. source_type is 1 when is_greet
     * is 1 and 2 otherwise. Any exception, such as a missing to, is printed and swallowed, so
     * logging never fails the send.
     */
    private void sendMessageSuccessLog(ChatMsgResult result, String identify) {
        try {
            String identifier = result.getMsg().getLogEvent();
            if (TextUtils.isEmpty(identifier)) {
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("to_uid", result.getMsg().getTo().getId());
            map.put("message_id", result.getMsg().getMsg_id());
            map.put("source_type", result.getIs_greet() == 1 ? 1 : 2);
            map.put("room_id", result.getRoomId());
            map.put("enter_type", privateChatImp.getEnterSource());
            map.put("style", identify);
            LogReporter.getInstance().reportEvent("message_success", identifier, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Observable<RealRsp<SecurityResp>> checkContent(String content) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        // The content map is serialized to a JSON string by JsonUtils before being posted to the
        // security check; the raw response is returned for the caller to interpret.
        return JsonUtils.toJsonObservable(map)
                .flatMap(new Function<String, ObservableSource<RealRsp<SecurityResp>>>() {
                    @Override
                    public ObservableSource<RealRsp<SecurityResp>> apply(String s) throws Exception {
                        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                .checkSecurity(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public Observable<Boolean> init() {
        return null;
    }

    @Override
    public Observable<Boolean> login(String identify) {
        return null;
    }

    @Override
    public Observable<Boolean> subscribe(String roomId, int userId) {
        return null;
    }

    @Override
    public void registerMessageHandler(IMMessageHandler messageHandler) {

    }

    @Override
    public void unregisterMessageHandler(IMMessageHandler messageHandler) {

    }

}
