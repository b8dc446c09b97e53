/*
 * Adapts the RongCloud IM client to the app's IMComponent interface by wrapping the SDK's callback
 * APIs in RxJava Observables. A caller runs init or login, both of which call ensureSDK first.
 * Next it calls subscribe, which can join a chat room and then reports status 1 through
 * ChatRoomApi. After that, onResume installs receive and recall listeners that pass parsed
 * ChatMessages to every registered IMMessageHandler; onPause removes them, and dispose also
 * reports status 0. fetchHistory merges SDK local and remote history, or reads the server's list,
 * and records the oldest sent time seen in oldestTimeStamp as the anchor for the next page.
 * sendMessage sends a file or text message and writes the SDK's sent time, id and uid back into
 * the caller's ChatMessage.
 */
package com.lorvidor.lazymelon.chatgroup.im;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.IMMessageHandler;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatMsgList;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RongCloud implements IMComponent<String, RoomData, ChatMessage> {

    /**
     * A static pool of four threads shared by every RongCloud instance; network calls and the
     * blocking history work in doFetch run on it, and sendTextMessage subscribes on it.
     */
    private static ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    /**
     * Static, so the receive listener is shared across instances; onPause and resetListener set it
     * to null, and onResume replaces it.
     */
    private static RongIMClient.OnReceiveMessageListener listener;
    private RongIMClient.OnRecallMessageListener recallMessageListener;
    /**
     * Handlers that receive parsed incoming messages and recall events; add and remove use list
     * semantics, so duplicates are kept.
     */
    private final ArrayList<IMMessageHandler> mEventHandlerList = new ArrayList<>();

    /**
     * Makes ensureSDK call RongIMClient.init at most once per instance, and only once it has run
     * in the main process.
     */
    private boolean initSDK;

    /**
     * Set by a successful login or by setImClient and set to null by logout; joinChatRoom and both
     * SDK history fetches dereference it, so login has to succeed first.
     */
    private RongIMClient imClient;
    /**
     * Oldest message sent time seen so far, with 0 meaning none yet; markTimeStamp lowers it,
     * dispose and logout reset it, and fetchHistory uses it as the paging anchor.
     */
    private long oldestTimeStamp;

    /**
     * Registered in login just before connect; its body is empty, so status changes are received
     * but ignored.
     */
    public static RongIMClient.ConnectionStatusListener sConnectionStatusListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

        }
    };

    public void setImClient(RongIMClient client) {
        imClient = client;
    }

    public RongIMClient getImClient() {
        return imClient;
    }

    /**
     * Only drops the field references; unlike onPause it does not unregister the listeners from
     * RongIMClient.
     */
    public void resetListener() {
        listener = null;
        recallMessageListener = null;
    }

    @Override
    public Observable<Boolean> init() {
        Log.i("xgroup---", "ImComponent init"+" = rong");
        // Observable.create defers ensureSDK until subscription; it then emits true once and
        // completes, and it has no error path of its own.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            ensureSDK();
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    public void ensureSDK() {
        // The SDK is initialised only when isMainProcess returns true and this instance has not
        // done it yet; every other case just logs the flag and the login state.
        if (MainApplication.getInstance().isMainProcess() && !initSDK) {
            RongIMClient.init(MainApplication.getInstance(), "YOUR_RONG_APP_KEY");
            Log.e("xgroup","ensureSDK "+true);
            initSDK = true;
        }else{
            Log.e("xgroup"," has ensureSDK ed "+initSDK+"      "+isLogin());

        }
    }

    @Override
    public Observable<Boolean> login(final String metaData) {
        Log.i("xgroup---", "ImComponent login"+" = rong");
        // ensureSDK runs eagerly when login is called, not on subscription, and an already
        // connected client short-circuits to just(true) without reconnecting.
        ensureSDK();
        if (isLogin()) {
            return Observable.just(true);
        }
        // A Single ends on exactly one of the three connect callbacks; toObservable adapts it to
        // the Observable that the interface returns.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // The status listener is set before connect so that status changes during the
                // connect attempt are delivered too.
                RongIMClient.setConnectionStatusListener(sConnectionStatusListener);
                RongIMClient.connect(metaData, new RongIMClient.ConnectCallback() {

                    @Override
                    public void onTokenIncorrect() {
                        // A rejected token ends the Single with an error whose message carries the
                        // token string that was passed in.
                        emitter.onError(new Throwable("onTokenIncorrect:"+metaData));
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Drops references to any earlier listeners without unregistering them
                        // from the SDK; onResume installs fresh ones.
                        if (listener != null) {
                            listener = null;
                        }
                        if (recallMessageListener != null) {
                            recallMessageListener = null;
                        }
                        // Captures the SDK singleton only after a successful connect; isLogin,
                        // joinChatRoom and the history fetches depend on this field.
                        imClient = RongIMClient.getInstance();
                        Log.e("xgroup","imClient is null: "+(imClient == null));
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode code) {
                        if(code != null){
                            Log.e("xgroup","connect error"+code.getMessage()+"  "+code.getValue()+"  "+code.name()+"   metaData:"+metaData);

                        }else{
                            Log.e("xgroup","errorCode is null");
                        }
                        // handleError accepts a null code, so the error still terminates the
                        // Single.
                        emitter.onError(handleError(code));
                    }
                });
            }
        }).toObservable();

    }

    @Override
    public void onResume() {
        Log.i("xgroup---", "ImComponent onResume"+" = rong");
        // Calling onPause first unregisters and clears the current listeners, so repeated onResume
        // calls replace the listeners rather than add more.
        onPause();
        listener = new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                Log.e("xgroup","meesage handle "+mEventHandlerList.size());
                // The incoming message is parsed again for each handler, and each handler gets its
                // own one-element list; if ChatMessage.parse returns null, no handler is called.
                for (IMMessageHandler handler : mEventHandlerList) {
                    List<ChatMessage> messages = new ArrayList<>();
                    ChatMessage chatMessage = ChatMessage.parse(message);
                    if (chatMessage != null) {
                        Log.e("xgroup","meesage parse success "+chatMessage.uid+"   "+chatMessage.type);
                        messages.add(chatMessage);
                    }
                    if (!messages.isEmpty()) {
                        // The three false flags are the same for every live message this listener
                        // delivers.
                        handler.handleMessage(messages,false,false,false);
                    }
                }
                return false;
            }
        };
        recallMessageListener = new RongIMClient.OnRecallMessageListener() {
            @Override
            public boolean onMessageRecalled(Message message, RecallNotificationMessage
                    recallNotificationMessage) {
                for (IMMessageHandler handler : mEventHandlerList) {
                    // Each registered handler receives the SDK message id of the recalled message.
                    handler.recall(message.getMessageId());
                }
                return false;
            }
        };
        RongIMClient.setOnRecallMessageListener(recallMessageListener);
        RongIMClient.setOnReceiveMessageListener(listener);

    }

    /**
     * Emits true and completes when the SDK join succeeds and fails with handleError otherwise;
     * imClient has to be set, so login must have succeeded first.
     */
    public Observable<Boolean> joinChatRoom(final String groupId,int maxMsgCnt){
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                imClient.joinChatRoom(groupId, maxMsgCnt, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode code) {
                        emitter.onError(handleError(code));
                    }
                });
            }
        });
    }

    @Override
    public Observable<Boolean> subscribe(final RoomData roomData, int type) {
        Log.i("xgroup---", "ImComponent subscribe"+" = rong");
        // Only type 1 joins a chat room, using the configured message count; any other type starts
        // the chain from just(true) and goes straight to the status report.
        Observable observable = Observable.just(true);
        if(type == 1){
            int maxMsgCnt = ClientConfig.getChatGroupMsgCnt(MainApplication.getInstance());
            observable = joinChatRoom(roomData.groupId,maxMsgCnt);
        }


        // Whatever the join emits, the chain builds a status-1 JSON body, for example
        // {"group_id":g,"group_name":n,"source":SRC,"status":1}, and posts it with
        // changeGroupStatus.
        return observable.flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // The body is built inside create, so a JSONException thrown by put
                        // reaches the subscriber as onError instead of being caught.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("group_id",roomData.groupId);
                        jsonObject.put("group_name",roomData.chatGroup.getGroup_name());
                        // source.name() writes the enum constant's name, not a numeric code.
                        jsonObject.put("source",roomData.source.name());
                        jsonObject.put("status",1);
                        emitter.onNext(jsonObject.toString());
                        emitter.onComplete();
                    }
                }).flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String s) throws Exception {
                        // The request subscribes and observes on the shared executor, and the maps
                        // turn any response into true, so only a failed request or a failed join
                        // produces an error.
                        return Speedy.get().appendObservalApi(ChatRoomApi.class).
                                changeGroupStatus(s).observeOn(Schedulers.from(mExecutor))
                                .subscribeOn(Schedulers.from(mExecutor))
                                .map(new Function<RealRsp, Boolean>() {
                                    @Override
                                    public Boolean apply(RealRsp realRsp) throws Exception {
                                        return true;
                                    }
                                }).map(new Function<Boolean, Boolean>() {
                                    @Override
                                    public Boolean apply(Boolean aBoolean) throws Exception {
                                        return true;
                                    }
                                });
                    }
                });
            }
        });
    }

    @Override
    public Observable<Boolean> dispose(RoomData roomData) {
        Log.i("xgroup---", "ImComponent dispose"+" = rong");
        // Clearing the anchor means the next fetchHistory for any room starts without an oldest
        // timestamp, because markTimeStamp treats 0 as unset.
        oldestTimeStamp = 0;
        // Unregisters both SDK listeners before the status report is built, so no further live
        // messages reach the handlers.
        onPause();
        JSONObject jsonObject = new JSONObject();
        // Unlike subscribe, a JSONException here is only printed, and the request is still sent
        // with whatever fields were put.
        try {
            jsonObject.put("group_id",roomData.groupId);
            jsonObject.put("group_name",roomData.chatGroup.getGroup_name());
            jsonObject.put("source",roomData.source.name());
            jsonObject.put("status",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("xgroup","chat dispose"+jsonObject.toString());
        // Reports status 0 on the shared executor; the response body is ignored and mapped to
        // true.
        return Speedy.get().appendObservalApi(ChatRoomApi.class).
                changeGroupStatus(jsonObject.toString()).observeOn(Schedulers.from(mExecutor))
                .subscribeOn(Schedulers.from(mExecutor))
                .map(new Function<RealRsp, Boolean>() {
                    @Override
                    public Boolean apply(RealRsp realRsp) throws Exception {
                        return true;
                    }
                });

    }

    @Override
    public void onPause() {
        Log.i("xgroup---", "ImComponent onPause"+" = rong");
        // Passing null to the SDK unregisters the listeners; clearing the fields afterwards drops
        // this object's references as well.
        RongIMClient.setOnRecallMessageListener(null);
        RongIMClient.setOnReceiveMessageListener(null);
        listener = null;
        recallMessageListener = null;
    }



    @Override
    public Observable<List<ChatMessage>> fetchHistory(final RoomData roomData,long timeStamp,
                                             final int source,final int direction) {
        Log.i("xgroup---", "ImComponent fetchHistory"+" = rong");
        // Each fetch pages from the oldestTimeStamp field, not from the timeStamp argument, so
        // calling it again continues from the oldest message seen so far.
        return Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                        // The configured count caps the merged SDK result in doFetch and is passed
                        // to the local and group-remote queries.
                        final int maxCount = ClientConfig.getChatGroupMsgCnt(MainApplication.getInstance());
                        // When the config flag is false, history comes from the SDK:
                        // cleanHistoryMessages is first called for this conversation with 0 and
                        // false; when the flag is true, the server is asked directly.
                        if(!ClientConfig.isChatRoomHistoryList(AppManger.getInstance().getApp())){
                            RongIMClient.getInstance().cleanHistoryMessages(source == 1
                                            ? Conversation.ConversationType.CHATROOM
                                            :Conversation.ConversationType.GROUP ,
                                    roomData.groupId, 0, false,
                                    new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Both the success and error callbacks continue with
                                            // doFetch, so a failed clean never blocks loading
                                            // history.
                                            doFetch(emitter,maxCount,roomData,oldestTimeStamp,source,direction);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            doFetch(emitter,maxCount,roomData,oldestTimeStamp,source,direction);

                                        }
                                    });
                        }else{
                            doFetch(emitter,maxCount,roomData,oldestTimeStamp,source,direction);
                        }

                    }
                });


    }

    /**
     * Runs the fetch on the shared executor and relays the single result list, or the error, to
     * the fetchHistory emitter on the Android main thread; timestamp is the anchor captured when
     * fetchHistory ran.
     */
    private void doFetch(final ObservableEmitter<List<ChatMessage>> resultEmitter,final int maxCount,final RoomData roomData,long timestamp,
                         final int source,final int direction){
        Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                // The same config flag chooses between the SDK merge path and the server path.
                if(!ClientConfig.isChatRoomHistoryList(AppManger.getInstance().getApp())){
                    // blockingFirst parks this executor thread until the SDK callback emits; both
                    // SDK fetches turn their own SDK errors into an empty list, so a failed query
                    // arrives as an empty result.
                    List<ChatMessage> localMsg = fetchLocalHistory(roomData, maxCount, timestamp, source).blockingFirst();
                    List<ChatMessage> remoteMsg =
                            fetchRemoteHistory(roomData, maxCount, timestamp, source).blockingFirst();
                    // retry the remote fetch with a growing delay while it comes back empty
                    int i = 0;
                    // Traced: with an empty first result, the sleeps are 10, 20, 30, 40 and 50 ms
                    // (150 ms in all) and the remote fetch runs up to six times; with a non-empty
                    // first result, the loop still sleeps 10 ms before breaking.
                    while (i < 5) {
                        i ++;
                        try {
                            Thread.sleep(10 * i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (remoteMsg != null && remoteMsg.size() > 0) {
                            break;
                        }
                        remoteMsg = fetchRemoteHistory(roomData, maxCount, timestamp, source).blockingFirst();
                    }
                    // Remote messages are appended after the local ones without removing
                    // duplicates, so a message in both lists appears twice.
                    localMsg.addAll(remoteMsg);
                    // Sorts ascending by sent time; comparing instead of subtracting avoids long
                    // overflow, and the stable sort keeps local-before-remote order for equal
                    // times.
                    Collections.sort(localMsg, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            return o1.time == o2.time ? 0 : (o1.time < o2.time ? -1 : 1);
                        }
                    });
                    // Keeps only the newest maxCount messages: with maxCount 20 and 35 merged
                    // messages, indices 15 to 34 are kept, and they are copied out of the subList
                    // view into a new list.
                    emitter.onNext(localMsg.size() > maxCount ? new ArrayList(localMsg.subList(localMsg.size() - maxCount, localMsg.size())) : localMsg);
                    emitter.onComplete();
                    return;
                }
                // The server path sends the group id, direction and anchor timestamp, and blocks
                // this thread until the response arrives.
                RealRsp<ChatMsgList> realRsp = fetchHistoryFromServer(roomData.groupId,timestamp,direction).blockingFirst();

                // A null response or any code other than "A0000" ends the fetch with an
                // IllegalArgumentException, with no retry.
                if(realRsp == null){
                    emitter.onError(new IllegalArgumentException("xgroup:history from server error") );
                    return;
                }
                if(!TextUtils.equals("A0000",realRsp.code)){
                    emitter.onError(new IllegalArgumentException("xgroup:history from server code:" + realRsp.code));
                    return;
                }
                List<ChatMessage> result = new ArrayList<>();
                // Missing data or a missing message list still succeeds with an empty list;
                // otherwise the parsed messages are sorted ascending by time.
                if(realRsp.data != null && realRsp.data.getMsg_list() != null){
                    result.addAll(realRsp.data.parseMsg());
                    Collections.sort(result, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            return o1.time == o2.time ? 0 : (o1.time < o2.time ? -1 : 1);
                        }
                    });
                }
                emitter.onNext(result);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.from(mExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatMessage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ChatMessage> chatMessages) {
                        // Every returned time goes through markTimeStamp; the SDK fetches already
                        // marked each parsed message, so this matters most for the server path.
                        for(ChatMessage chatMessage :chatMessages){
                            markTimeStamp(chatMessage.time);
                        }
                        // Exactly one onNext followed by onComplete ends the outer fetchHistory
                        // Observable.
                        resultEmitter.onNext(chatMessages);
                        resultEmitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the server path, or thrown inside the inner create, are
                        // forwarded unchanged to the fetchHistory subscriber.
                        resultEmitter.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the request body {"group_id","direction","timestamp"}; a JSONException is only
     * printed, and the request subscribes and observes on the shared executor.
     */
    public Observable<RealRsp<ChatMsgList>> fetchHistoryFromServer(String groupId,long timeStamp,int direction){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id",groupId);
            jsonObject.put("direction",direction);
            jsonObject.put("timestamp",timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .getHistoryList(jsonObject.toString()).subscribeOn(Schedulers.from(mExecutor))
                .observeOn(Schedulers.from(mExecutor));
    }

    public Observable<List<ChatMessage>> fetchLocalHistory(final RoomData roomData, final int maxCount,
                                                  final long timeStamp,final int source) {
        return Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                // source 1 maps to the CHATROOM conversation type and any other value to GROUP,
                // the same mapping used by every other method here.
                imClient.getHistoryMessages(source == 1 ? Conversation.ConversationType.CHATROOM : Conversation.ConversationType.GROUP,
                        roomData.groupId, timeStamp, maxCount, 0,
                        new RongIMClient.ResultCallback<List<Message>>() {

                            @Override
                            public void onSuccess(List<Message> messages) {
                                // A null list from the SDK is treated as an empty one, so the
                                // emitter always gets a list.
                                List<Message> baseChatMessages = messages;
                                if (messages == null) {
                                    baseChatMessages = new ArrayList<>();
                                }
                                Log.e("xgroup", "fetch remote local msg = " + baseChatMessages.size());
                                List<ChatMessage> result = new ArrayList<>();
                                for (Message message : baseChatMessages) {
                                    ChatMessage chatMessage = ChatMessage.parse(message);
                                    if (chatMessage != null) {
                                        // Only messages that parse lower the oldest-timestamp
                                        // anchor; unparseable ones are skipped entirely.
                                        markTimeStamp(message.getSentTime());

                                        result.add(chatMessage);
                                    }
                                }
                                if (!result.isEmpty()) {
                                    // Reverses the order returned by the SDK; doFetch sorts the
                                    // merged list by time afterwards anyway.
                                    Collections.reverse(result);
                                }
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e("xgroup", "fetch history msg failed = " + roomData.groupId + " " + errorCode.getValue()
                                        + "  " + errorCode.getMessage() + "  maxCount = " + maxCount + "  time = " + timeStamp
                                        + " type = "+source);
                                // The SDK error is logged and replaced with an empty list, so
                                // callers that block on blockingFirst always get a value.
                                emitter.onNext(new ArrayList<ChatMessage>());
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    /**
     * Keeps the minimum time seen, with 0 taken as unset: starting from 0, times 1700, 1500 and
     * 1800 leave it at 1700, then 1500, then still 1500.
     */
    private void markTimeStamp(long time){
        if (oldestTimeStamp == 0 || time < oldestTimeStamp) {
            oldestTimeStamp = time;
        }
    }

    public Observable<List<ChatMessage>> fetchRemoteHistory(final RoomData roomData, final int maxCount,
                                                   final long timeStamp,final int source) {
        return Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                // For source 1, the chat-room query asks for a fixed 20 messages in descending
                // order, where maxCount appears only in the log; any other source fetches remote
                // GROUP history with maxCount.
                if(source == 1){
                    imClient.getChatroomHistoryMessages(roomData.groupId,
                            timeStamp, 20,
                            RongIMClient.TimestampOrder.RC_TIMESTAMP_DESC,
                            new IRongCallback.IChatRoomHistoryMessageCallback() {

                                @Override
                                public void onSuccess(List<Message> messages, long l) {
                                    // The success handling matches fetchLocalHistory: null becomes
                                    // empty, parsed messages update the anchor and are collected,
                                    // and the list is reversed.
                                    List<Message> baseChatMessages = messages;
                                    if (messages == null) {
                                        baseChatMessages = new ArrayList<>();
                                    }
                                    Log.e("xgroup", "fetch remote msg = " + baseChatMessages.size());
                                    List<ChatMessage> result = new ArrayList<>();
                                    for (Message message : baseChatMessages) {
                                        ChatMessage chatMessage = ChatMessage.parse(message);

                                        if (chatMessage != null) {
                                            markTimeStamp(message.getSentTime());

                                            result.add(chatMessage);
                                        }
                                    }
                                    if (!result.isEmpty()) {
                                        Collections.reverse(result);
                                    }
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.e("xgroup", "fetch history msg failed = " + roomData.groupId + " " + errorCode.getValue()
                                            + "  " + errorCode.getMessage() + "  maxCount = " + maxCount + "  time = " + timeStamp
                                            + " type = "+source);
                                    // As in the local fetch, the failure becomes an empty list,
                                    // which makes the retry loop in doFetch try again.
                                    emitter.onNext(new ArrayList<ChatMessage>());
                                    emitter.onComplete();
                                }
                            }
                    );
                }else{
                    // Remote GROUP history uses the same anchor timestamp and the configured
                    // maxCount.
                    imClient.getRemoteHistoryMessages(Conversation.ConversationType.GROUP, roomData.groupId,
                            timeStamp, maxCount, new RongIMClient.ResultCallback<List<Message>>() {

                                @Override
                                public void onSuccess(List<Message> messages) {
                                    List<Message> baseChatMessages = messages;
                                    if (messages == null) {
                                        baseChatMessages = new ArrayList<>();
                                    }
                                    Log.e("xgroup", "fetch remote msg = " + baseChatMessages.size());
                                    List<ChatMessage> result = new ArrayList<>();
                                    for (Message message : baseChatMessages) {
                                        ChatMessage chatMessage = ChatMessage.parse(message);
                                        if (chatMessage != null) {
                                            markTimeStamp(message.getSentTime());

                                            result.add(chatMessage);
                                        }
                                    }
                                    if (!result.isEmpty()) {
                                        Collections.reverse(result);
                                    }
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.e("xgroup", "fetch history msg failed = " + roomData.groupId + " " + errorCode.getValue()
                                            + "  " + errorCode.getMessage() + " subscriber = " + maxCount + "  time = " + timeStamp
                                            + " type = " + source);
                                    // A failure again completes with an empty list rather than an
                                    // error.
                                    emitter.onNext(new ArrayList<ChatMessage>());
                                    emitter.onComplete();
                                }
                            });
                }

            }
        });
    }



    @Override
    public boolean isLogin() {
        Log.i("xgroup---", "ImComponent isLogin"+" = rong");
        // Logs the current status for diagnostics; the result is true only when the client exists
        // and reports CONNECTED.
        if(imClient != null && imClient.getCurrentConnectionStatus() != null){
            Log.e("xgroup","isLogin: status"
                    +imClient.getCurrentConnectionStatus().getValue()+ imClient.getCurrentConnectionStatus().getMessage() );
        }else{
            Log.e("xgroup","isLogin: client is null");

        }
        return imClient != null
                && imClient.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    @Override
    public void logout() {
        Log.i("xgroup---", "ImComponent logout"+" = rong");
        // Unregisters the receive listener, calls logout on the SDK only while connected, and then
        // always drops the client and resets the anchor, so isLogin is false afterwards.
        RongIMClient.setOnReceiveMessageListener(null);
        if (isLogin()){
            Log.e("xgroup","rong cloud logout"+RongIMClient.getInstance().getCurrentUserId());
            imClient.logout();
        }
        imClient = null;
        oldestTimeStamp = 0;
    }

    @Override
    public void registerMessageHandler(IMMessageHandler handler) {
        Log.i("xgroup---", "ImComponent registerMessageHandler"+" = rong");
        // Adding the same handler twice makes it receive each message twice; remove takes out only
        // one occurrence.
        mEventHandlerList.add(handler);
    }

    @Override
    public void unregisterMessageHandler(IMMessageHandler handler) {
        Log.i("xgroup---", "ImComponent unregisterMessageHandler"+" = rong");
        mEventHandlerList.remove(handler);
    }

    @Override
    public Observable<Boolean> sendMessage(ChatMessage message, int source, String data) {
        Log.i("xgroup---", "ImComponent sendMessage"+" = rong");
        // type 3 is a sound message
        if(message.type == 3){
            return sendSoundMessage(message,source);
        }
        // Every type other than 3 is sent as a text message built from content.
        return sendTextMessage(message,source);
    }

    private Observable<Boolean> sendTextMessage(final ChatMessage chatMessage, final int source) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // The text body is chatMessage.content.
                final TextMessage rongCloudMsg = TextMessage.obtain(chatMessage.content);

                String userId = UserInfoManager.getUserId(MainApplication.getInstance());
                String nickName = UserInfoManager.getNickName(MainApplication.getInstance());
                String userIcon = UserInfoManager.getUserIcon(MainApplication.getInstance());

                // Attaches the sender's id, nickname, icon URI and city, all read from
                // UserInfoManager, to the outgoing message.
                UserInfo userInfo = new UserInfo(userId, nickName, Uri.parse(userIcon));
                userInfo.setExtra(UserInfoManager.getCity(MainApplication.getInstance()));
                rongCloudMsg.setUserInfo(userInfo);


                // A null or empty extra is replaced with "{}", and that value is written back into
                // the caller's ChatMessage.
                if(TextUtils.isEmpty(chatMessage.extra)){
                    chatMessage.extra = new JSONObject().toString();
                }
                rongCloudMsg.setExtra(chatMessage.extra);

                // chatMessage.to is the target id, and source chooses CHATROOM for 1 or GROUP
                // otherwise.
                Message message = Message.obtain(chatMessage.to, source == 1 ? Conversation.ConversationType.CHATROOM : Conversation.ConversationType.GROUP, rongCloudMsg);
                RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // On success the SDK's sent time, message id and uid are copied onto the
                        // caller's ChatMessage before true is emitted, so callers can read them in
                        // onNext.
                        chatMessage.time = message.getSentTime();
                        chatMessage.id = message.getMessageId();
                        chatMessage.uid = message.getUId();
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode code) {
                        // Send failures go through handleMessageError, so callers can tell a
                        // RongClientError apart from other errors.
                        emitter.onError(handleMessageError(code));
                    }
                });
            }
        }).subscribeOn(Schedulers.from(mExecutor))
                .observeOn(AndroidSchedulers.mainThread());


    }

    private Throwable handleError(final RongIMClient.ErrorCode code) {
        // A null code gives the message "on error"; otherwise the code's value and message are
        // appended.
        return new Throwable(code == null ? "on error" : "on error" + code.getValue() + " " + code.getMessage());
    }

    private Throwable handleMessageError(final RongIMClient.ErrorCode code) {
        // Builds a message from the code's value and text and logs it before choosing the error
        // type.
        String msg = "send message error" + code.getValue() + "  " + code.getMessage();
        Log.e("xgroup",msg);
        // NOT_IN_GROUP or any code value above 3000 gives a RongClientError; all other codes give
        // a plain Throwable.
        if(code == RongIMClient.ErrorCode.NOT_IN_GROUP || code.getValue() > 3000){
            return new RongClientError(msg);
        }

        return new Throwable(msg);
    }

    private Observable<Boolean> sendSoundMessage(final ChatMessage chatMessage, final int source) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // content is parsed as the URI of the file to send.
                FileMessage soundMessage = FileMessage.obtain(Uri.parse(chatMessage.content));

                // Same target id and conversation-type choice as the text path.
                Message message = Message.obtain(chatMessage.to, source == 1 ? Conversation.ConversationType.CHATROOM : Conversation.ConversationType.GROUP, soundMessage);

                String userId = UserInfoManager.getUserId(MainApplication.getInstance());
                String nickName = UserInfoManager.getNickName(MainApplication.getInstance());
                String userIcon = UserInfoManager.getUserIcon(MainApplication.getInstance());

                // Attaches the same sender profile as sendTextMessage, read from UserInfoManager.
                UserInfo userInfo = new UserInfo(userId, nickName, Uri.parse(userIcon));
                userInfo.setExtra(UserInfoManager.getCity(MainApplication.getInstance()));
                soundMessage.setUserInfo(userInfo);

                // The extra JSON holds the duration, the scene and the lyric id; the lyric id and
                // any reply target are stored as Gson-serialised strings, not as nested JSON
                // objects.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("duration", chatMessage.allDuration);
                jsonObject.put("to_be_lover", chatMessage.chatMsgScene);
                jsonObject.put("lyric_id", new Gson().toJson(chatMessage.lyricId));
                if(chatMessage.replyTo != null){
                    // reply_to is added only when replyTo is non-null.
                    jsonObject.put("reply_to", new Gson().toJson(chatMessage.replyTo));
                }

                soundMessage.setExtra(jsonObject.toString());

                // No scheduler is set on this Observable, unlike the text path, so the
                // subscriber's own schedulers decide where subscribe runs; progress, cancel and
                // attach callbacks are ignored.
                RongIMClient.getInstance().sendMessage(message, null, null,
                        new IRongCallback.ISendMediaMessageCallback() {
                            @Override
                            public void onProgress(Message message, int i) {

                            }

                            @Override
                            public void onCanceled(Message message) {

                            }

                            @Override
                            public void onAttached(Message message) {
                            }

                            @Override
                            public void onSuccess(Message message) {
                                // The same write-back of sent time, id and uid happens as in the
                                // text path before true is emitted.
                                chatMessage.time = message.getSentTime();
                                chatMessage.id = message.getMessageId();
                                chatMessage.uid = message.getUId();
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode code) {
                                // Media send failures are classified by handleMessageError in the
                                // same way as text failures.
                                emitter.onError(handleMessageError(code));
                            }
                        });
            }
        });
    }


}
