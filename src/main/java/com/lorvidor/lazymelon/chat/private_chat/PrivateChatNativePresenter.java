/*
 * Connects the private-chat view (PrivateViewImp) with PrivateModule, which does the network and
 * messaging work; the module is built with this presenter so it can call back into it. User
 * actions go from view to presenter to module as RxJava streams, and results reach the view from
 * the subscriber callbacks. Outgoing messages carry a status in their content that moves from 100
 * (sending) to 102 (sent) or 101 (failed), and each change is pushed with updateMsg. Many
 * overrides near the end have empty bodies or return 0 or null. onDestory must run before release,
 * since release nulls both the view and the module.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;
import com.lorvidor.lazymelon.chatgroup.error.ErrorReport;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.chatgroup.model.SecurityResp;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatContent;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.VoiceMsg;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Brief 私信presenter
 */
public class PrivateChatNativePresenter extends BasePresenter implements PrivateChatImp, ChatProxy {

    public static final String TAG = "PrivateChat";
    /**
     * View that receives every result; set in the constructor and nulled only by release.
     */
    private PrivateViewImp privateViewImp;
    /**
     * Built with this presenter as its callback target; after release nulls it, onDestory and
     * every module-backed call would throw NullPointerException.
     */
    private PrivateModule imComponent = new PrivateModule(this);

    public PrivateChatNativePresenter(PrivateViewImp chatViewImp) {
        this.privateViewImp = chatViewImp;
    }

    @Override
    public void appendMsg(ChatGroupMsg chatGroupMsg) {
        privateViewImp.appendMsg(chatGroupMsg);
    }

    @Override
    public void appendMsg(List<ChatGroupMsg> chatGroupMsg) {
        if (chatGroupMsg == null) {
            return;
        }

        privateViewImp.appendMsg(chatGroupMsg);
    }

    @Override
    public void appendMsg() {
        // The no-argument form only asks the view to redraw; it adds nothing.
        privateViewImp.refresh();
    }

    @Override
    public void flushUser(AuthorInfoRsp authorInfoRsp) {
        privateViewImp.flushUser(authorInfoRsp);
    }

    @Override
    public void fetchHistory(final String uid, final long lastMsgTime, int pageCount, int readStatus) {
        // Forwards the four arguments unchanged to the module; the query runs on the io scheduler
        // and results arrive on the main thread, where the view calls are made.
        imComponent.fetchHistory(uid, lastMsgTime, pageCount, readStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatGroupMsg>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ChatGroupMsg> chatMessages) {
                        privateViewImp.appendMsg(chatMessages);
                        // loadFinish is called on both success and error, so the view's loading
                        // state ends either way.
                        privateViewImp.loadFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        privateViewImp.loadFinish();
                        if (e != null) {
                            handlerError("fetchHistory" + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    @Override
    public void loadUser(String userId) {
        imComponent.setUserId(userId);
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No scheduler is set here, so the stream runs on whatever thread the module's Observable
        // uses; its disposable goes to addSubscribe.
        imComponent.loadUser(userId).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                addSubscribe(disposable);
            }
        }).subscribe(new Consumer<RealRsp<AuthorInfoRsp>>() {
            @Override
            public void accept(RealRsp<AuthorInfoRsp> authorInfoRspRealRsp) {

                // A null response or payload leaves the view as it is; only a present
                // AuthorInfoRsp reaches flushUser.
                if (authorInfoRspRealRsp != null && authorInfoRspRealRsp.data != null) {
                    flushUser(authorInfoRspRealRsp.data);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable != null) {
                    handlerError("loadUser" + throwable.getMessage());
                }
            }
        });


    }

    /**
     * Every failure path ends here: it logs under the "chat" tag and reports the same text with a
     * "chat:" prefix, e.g. a history failure with message "timeout" is sent as
     * "chat:fetchHistorytimeout", since no separator is added.
     */
    private void handlerError(String errorMsg) {
        Log.e("chat", errorMsg);
        ErrorReport.sendError("chat:" + errorMsg);
    }


    @Override
    public void sendMsg(final ChatGroupMsg chatGroupMsg, String enterFrom) {
        // Defaults to appending the message to the list, with no callback.
        sendMsg(chatGroupMsg, true, enterFrom);
    }


    @Override
    public void sendMsg(final ChatGroupMsg chatGroupMsg, boolean append, String enterFrom) {
        sendMsg(chatGroupMsg, append, enterFrom, null);
    }

    public interface MsgCallBack {
        void msgRecv();
    }


    @Override
    public void sendMsg(final ChatGroupMsg chatGroupMsg, boolean append, String enterFrom, final MsgCallBack msgCallBack) {
        // When the view reports the chat as banned, the message is neither appended nor sent and
        // its status is left as it was.
        if (privateViewImp.checkBanned()) {
            return;
        }
        // status 100: sending, 101: failed, 102: sent
        chatGroupMsg.getContent().setStatus(100);
        // append is false when the message is already in the list, as for voice messages from
        // updateAudio, so it is not shown twice.
        if (append) {
            privateViewImp.appendMsg(chatGroupMsg);
        }

        // No schedulers are set here, so these callbacks run on whatever thread the module's
        // stream emits on.
        imComponent.sendMessage(chatGroupMsg, 0, enterFrom)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean sent) {

                        // A false result is handled like an error: status 101 and an error report,
                        // but without the message_fail event that onError sends.
                        if (sent) {
                            chatGroupMsg.getContent().setStatus(102);
                            // The callback fires before the view is refreshed, and only for a
                            // successful send.
                            if (msgCallBack != null) {
                                msgCallBack.msgRecv();
                            }
                            privateViewImp.updateMsg(chatGroupMsg);
                        } else {
                            chatGroupMsg.getContent().setStatus(101);
                            privateViewImp.updateMsg(chatGroupMsg);
                            handlerError("send msg error");
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        chatGroupMsg.getContent().setStatus(101);
                        privateViewImp.updateMsg(chatGroupMsg);

                        if (e != null) {
                            handlerError("sendMsg:" + e.getMessage());
                        }

                        // Failure reporting runs only for messages that have a log event; any
                        // exception while building the report is printed rather than propagated,
                        // so the status update above still stands.
                        try {
                            String logMsg = chatGroupMsg.getLogEvent();
                            if (!TextUtils.isEmpty(logMsg)) {
                                HashMap map = new HashMap<String, Object>();
                                map.put("to_uid", chatGroupMsg.getTo().getId());
                                map.put("error", e.getMessage());
                                LogReporter.getInstance().reportEvent("message_fail", logMsg, map);
                            }
                        } catch (Exception E) {
                            E.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    @Override
    public void updateAudio(File audioFile, int duration) {
        // extra starts with the local path under fileUrl; onNext later replaces both this entry
        // and the body with the uploaded URL.
        HashMap map = new HashMap<String, Object>();
        map.put("duration", duration);
        map.put("fileUrl", audioFile.getAbsolutePath());
        //增加前显示
        ChatGroupMsg chatGroupMsg = new VoiceMsg().build(ChatContent.obtain().setBody(audioFile.getAbsolutePath()).setExtra(map)
                .setStatus(100), privateViewImp.buildToUser());

        chatGroupMsg.getContent().setStatus(100);
        // The voice message is shown at once with status 100 so the user sees it during the
        // upload; it is sent later with append false to avoid a second row.
        privateViewImp.appendMsg(chatGroupMsg);

        // The upload runs on io and results return on the main thread, where the view is updated.
        imComponent.updateAudio(audioFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String url) {
                        try {
                            chatGroupMsg.getContent().setBody(url);
                            chatGroupMsg.getContent().getExtra().put("fileUrl", url);
                            // sendMsg resets this to sending right away and sets the final status
                            // from the send result. If the send is dropped, it stays failed.
                            chatGroupMsg.getContent().setStatus(101);
                            // enterFrom is empty for voice sends, unlike the "normal" used for
                            // resent text.
                            sendMsg(chatGroupMsg, false, "");
                            privateViewImp.updateMsg(chatGroupMsg);
                        } catch (Exception e) {
                            handlerError(" null updateAudio:" + e.getMessage());
                            chatGroupMsg.getContent().setStatus(101);
                            privateViewImp.updateMsg(chatGroupMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (e != null) {
                            handlerError("updateAudio:" + e.getMessage());
                        }
                        // The failed message's id is set to the current time in milliseconds as
                        // text.
                        chatGroupMsg.setMsg_id(System.currentTimeMillis() + "");
                        chatGroupMsg.getContent().setStatus(101);
                        privateViewImp.updateMsg(chatGroupMsg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void setBanned(int is_banned) {
        this.privateViewImp.setBanned(is_banned);
    }

    @Override
    public void recall(List<String> msgIds) {
        // Null or empty id lists are ignored, so the view is asked to recall only when there is
        // something to remove.
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        privateViewImp.recallMsgs(msgIds);
    }

    @Override
    public void showToast(String msg) {
        // Null or empty text shows no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        privateViewImp.showToast(msg);
    }

    @Override
    public void checkContent(final String content) {
        imComponent.checkContent(content)
                .subscribe(new Observer<RealRsp<SecurityResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(RealRsp<SecurityResp> securityRealRsp) {
                        // Only is_secured equal to 1 lets the text through, after it is logged as
                        // message_sent with style normal; any other value or a missing payload
                        // opens the warning dialog instead.
                        if (securityRealRsp.data != null) {
                            if (securityRealRsp.data.is_secured == 1) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("style", "normal");
                                LogReporter.getInstance().reportEvent("message_sent", "text", map);
                                privateViewImp.sendTextMsg(content, "normal");
                            } else {
                                privateViewImp.showDangerMsgDialog();
                            }
                        } else {
                            privateViewImp.showDangerMsgDialog();
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            handlerError("checkconten:" + e.getMessage());
                        }

                        // A failed check shows only a toast; the text is neither sent nor flagged.
                        privateViewImp.showToast(AppManger.getInstance().getApp().getString(R.string.net_error));

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    public int getEnterSource() {
        return this.privateViewImp.getEnterSource();
    }

    @Override
    public void showUserDialog(String uid) {
        this.privateViewImp.showUserDialog(uid);
    }

    /**
     * Drops both references; call it only after onDestory, because onDestory and the other module
     * or view calls dereference these fields.
     */
    public void release() {
        this.privateViewImp = null;
        this.imComponent = null;
    }

    @Override
    public void onDestory() {
        // dispose runs and reports on the io scheduler and its result is ignored; the view is
        // detached and the module paused right away, without waiting for dispose to finish.
        imComponent.dispose(null).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


        this.detachView();
        imComponent.onPause();
    }


    @Override
    public void onLogin() {

    }

    @Override
    public void onTextSend(String text) {

    }

    @Override
    public void onTextSend(String text, String source) {

    }

    @Override
    public void refresh() {

    }


    @Override
    public void addDisposable(Disposable disposable) {

    }

    @Override
    public void showMsgWaringDialog(String chatContent) {

    }

    @Override
    public void onMessageResend(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // The message is deep-copied through a Gson round trip so the original entry is not
        // modified, and the copy gets a new uid from the current time in milliseconds.
        Observable.create(new ObservableOnSubscribe<ChatMessage>() {
            @Override
            public void subscribe(ObservableEmitter<ChatMessage> e) throws Exception {
                Gson gson = new Gson();
                ChatMessage copy = gson.fromJson(gson.toJson(chatMessage), ChatMessage.class);
                copy.uid = (System.currentTimeMillis()) + "";
                e.onNext(copy);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatMessage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ChatMessage chatMessage) {

                        // localRandom is reset to 0 on the copy before it is resent.
                        chatMessage.localRandom = 0;
                        // Images are resent through the view's picker path only when a local
                        // thumbnail path is recorded; if that file is gone the user gets the
                        // no_file toast, and with no path nothing happens.
                        if (chatMessage.isImage()) {
                            try {
                                if (chatMessage.messageImageInfo != null && !TextUtils.isEmpty(chatMessage.messageImageInfo.getLocal_thumb())) {
                                    File imgFile = new File(chatMessage.messageImageInfo.getLocal_thumb());
                                    if (!imgFile.exists()) {
                                        privateViewImp.showToast(AppManger.getInstance().getApp().getString(R.string.no_file));
                                    } else {
                                        privateViewImp.sendImage(new File(chatMessage.messageImageInfo.getLocal_thumb()), privateViewImp.createPhotoPickListener());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (chatMessage.isAudio()) {
                            try {
                                // For audio, content is read as a file path: if no such file
                                // exists the message is rebuilt and sent as it is, with no upload;
                                // otherwise the file is uploaded again through updateAudio with
                                // the stored duration.
                                File file = new File(chatMessage.content);
                                if (!file.exists()) {
                                    ChatGroupMsg chatGroupMsg = ChatMessage.buildMsg(chatMessage);
                                    sendMsg(chatGroupMsg, "");
                                } else {
                                    if (!TextUtils.isEmpty(chatMessage.content)) {

                                        File audioFile = new File(chatMessage.content);
                                        updateAudio(audioFile, chatMessage.allDuration);
                                    } else {
                                        privateViewImp.showToast(AppManger.getInstance().getApp().getString(R.string.no_file));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            // Every other message type is rebuilt from the copy and sent with
                            // enterFrom "normal", appended as a new row.
                            ChatGroupMsg chatGroupMsg = ChatMessage.buildMsg(chatMessage);
                            sendMsg(chatGroupMsg, "normal");
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            // The message is reported with no prefix, unlike the other failure
                            // reports.
                            handlerError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void showOpenRedPacketDialog(int i, ChatMessage chatMessage) {

    }

    @Override
    public void handleWelcomedMsg(ChatMessage chatMessage) {

    }

    @Override
    public void updateGroupInfoBean(ChatGroup.GroupInfosBean groupInfosBean) {

    }

    @Override
    public void readReply(ChatMessage chatMessage) {

    }

    @Override
    public void requestPersonalInfoPop() {

    }

    @Override
    public void showPersonalInfoPop(RecommondUserInfoData recommondUserInfoData) {

    }

    @Override
    public void popReply(String msg_id, String enter_from) {

    }

    @Override
    public void hideReplyNav() {

    }

    @Override
    public void showReplyNav() {

    }

    @Override
    public void popLyricPanel(Music music, boolean autoPlay, String enter_from, HashMap<String, String> ext) {

    }

    @Override
    public ChatListComponent getChatListComponent() {
        return null;
    }

    @Override
    public void showShare() {

    }

    @Override
    public void popReply(ChatMessage chatMessage, String enter_from) {

    }

    @Override
    public void shareVoice(ChatMessage message) {

    }

    @Override
    public int getLogMessageType(ChatMessage message) {
        return 0;
    }

    @Override
    public void intentToMyRedPacketList(ChatMessage message) {

    }

    @Override
    public void handleLikeMsg(ChatMessage message) {

    }

    @Override
    public void applyLike(ChatMessage message, int[] location, String enterFrom) {

    }

    @Override
    public void showLottieAnimator() {

    }
}
