/*
 * Acts as one shared chat-group manager that routes work to one of two IM backends, picked by a
 * static channel flag that is updated from the use_v8im field whenever a group is fetched.
 * Interface calls go to ChatManagerRong or ChatManagerMQTT, and IM operations go to the matching
 * IMComponent; network observables run on a four-thread pool and most deliver results on the
 * Android main thread. It caches the last fetched ChatRoom by group id, the shared group info,
 * per-user flower counts and the joined RoomData. It also records whether a handler is registered,
 * the screen is resumed and a room is joined, so that forceUpdateImChannel can tear these down on
 * the old backend and replay them on the new one. The usual order is fetch a group, call
 * fetchHistory to log in, subscribe and load messages, send messages while joined, then call
 * dispose to leave.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.im.ChatGroupIM;
import com.lorvidor.lazymelon.chatgroup.im.IMComponent;
import com.lorvidor.lazymelon.chatgroup.im.RongCloud;
import com.lorvidor.lazymelon.chatgroup.im.RoomData;
import com.lorvidor.lazymelon.chatgroup.model.ChatAudioResponse;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroupLikeModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoom;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoomConfig;
import com.lorvidor.lazymelon.chatgroup.model.ChatToken;
import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.chatgroup.model.OpenRedPacketRsp;
import com.lorvidor.lazymelon.chatgroup.model.RankData;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.chatgroup.model.ReplyMsg;
import com.lorvidor.lazymelon.chatgroup.model.UserOptionData;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.lorvidor.lazymelon.view.FileInputSource;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.comment.eventbus.ChatGroupJoinFailEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import top.zibin.luban.Luban;

public class ChatManager extends BasePresenter implements IChatGroupManager {

    /**
     * Key in the "SETTINGS" preferences; preInitRongCloud reads it with a default of 1 and then
     * stores 0, so only the first call after install sees 1.
     */
    private static final String GROUPCHAT_FIRST = "groupchat_first";
    private static final String LOG_TAG = "xgroup ---------";
    /**
     * Values compared against imChannel; any value other than IM_CHANNEL_MQTT makes isMqtt false,
     * so the Rong backend is used.
     */
    private static final int IM_CHANNEL_RONG = 0;
    private static final int IM_CHANNEL_MQTT = 1;
    /**
     * Static and assigned only in forceUpdateImChannel; every getImComponent and getChatManager
     * call reads it, so switching it redirects all later calls.
     */
    private static int imChannel = IM_CHANNEL_RONG;
    private DisposableManager manager = new DisposableManager();
    private Disposable disposable;
    /**
     * first is the group id passed to fetch and second is the ChatRoom built from that response;
     * getChatRoom only returns second when the ids match, and reset clears the pair.
     */
    private Pair<String, ChatRoom> chatRoom;
    private volatile boolean requestUserChange;
    /**
     * Override for imprId(): when non-empty it wins over the group info's value; dispose clears
     * it.
     */
    private String impr_id;
    /**
     * Highest flower count seen per user id, kept by setUserFlowerCount and cleared by
     * clearFlowerData.
     */
    private ConcurrentHashMap<String, Long> userFlowers = new ConcurrentHashMap<>();
    /**
     * Group info set by fetchHistory; sendMessage, the upload senders, dispose, imprId, getRankIdx
     * and isBanned all read it, so several of them fail until it is set.
     */
    private ChatGroup.GroupInfosBean sharedGroupInfo;
    /**
     * This flag and the two below record what forceUpdateImChannel must undo on the old IM
     * component and replay on the new one.
     */
    private boolean isInvokeRegister = false;
    private IMMessageHandler imMessageHandler;
    private boolean isOnResume = false;
    /**
     * Room passed to the IM subscribe in fetchHistory; a channel switch resubscribes it while
     * isJoin is true, and dispose nulls it.
     */
    private RoomData joinRoomData;
    private boolean isJoin = false;

    /**
     * Shared by every subscribeOn/observeOn in this class, so at most four of these tasks run at
     * once; fetchHistory blocks one of these threads while it waits for the IM calls.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Both components are built eagerly; getImComponent picks between them on each call, and
     * release nulls both.
     */
    private IMComponent<String, RoomData, ChatMessage> imComponentRong = new RongCloud();
    private IMComponent<String, RoomData, ChatMessage> imComponentMqtt = new ChatGroupIM();

    /**
     * Backend-specific implementations of the interface methods; getChatManager chooses one on
     * each call, using the same flag as getImComponent.
     */
    private IChatGroupManager chatManagerRong = new ChatManagerRong();
    private IChatGroupManager chatManagerMqtt = new ChatManagerMQTT();

    /**
     * Private so the Holder's static field is the single instance handed out by get().
     */
    private ChatManager() {
    }

    /**
     * Holder is initialised on the first call, and JVM class initialisation makes that creation
     * happen once even with concurrent callers.
     */
    public static ChatManager get() {
        return ChatManager.Holder.instance;
    }

    /**
     * The delegated interface calls below share one pattern: they forward to the backend chosen at
     * call time, subscribe on the pool and deliver on the main thread.
     */
    @Override
    public Observable<ChatRoomConfig> fetchConfig(String groupId) {
        // config地址会跟随v8im一起走
        return getChatManager().fetchConfig(groupId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> quitRoom(String groupId) {
        return getChatManager().quitRoom(groupId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<KickResult> doKickUser(String fromId, long toId) {
        return getChatManager().doKickUser(fromId, toId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<MsgDetailResponse.MsgInfosBean> sendLikeMsg(ChatGroupLikeModel likeModel) {
        return getChatManager().sendLikeMsg(likeModel)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RealRsp<Object>> sendWelcome(String groupId) {
        return getChatManager().sendWelcome(groupId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the id from the cached room's group info rather than the pair key; returns "" when no
     * room is cached or any link in the chain is null.
     */
    public String getCurrentGroupId() {
        if (chatRoom != null &&
                chatRoom.second != null &&
                chatRoom.second.getChatGroup() != null &&
                chatRoom.second.getChatGroup().getGroup_infos() != null) {
            return chatRoom.second.getChatGroup().getGroup_infos().getGroup_id();
        }
        return "";
    }

    /**
     * Keeps the maximum count per user. For example, with 5 stored, a report of 3 is ignored and a
     * report of 8 replaces it. Empty ids are ignored.
     */
    public void setUserFlowerCount(String userId, long countFlower) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (userFlowers.containsKey(userId)) {
            if (userFlowers.get(userId) < countFlower) {
                userFlowers.put(userId, countFlower);
            }
        } else {
            userFlowers.put(userId, countFlower);
        }
    }

    /**
     * Any exception, including a null sharedGroupInfo, yields 0.
     */
    public int getRankIdx(String userId) {
        try {
            return sharedGroupInfo.getRankIdx(userId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null unless fetchHistory marked the room joined and dispose has not yet cleared it.
     */
    public RoomData getRoomData() {
        if (isJoin) {
            return joinRoomData;
        }
        return null;
    }

    /**
     * An unset group info throws inside the try, and the caller gets a new empty list.
     */
    public List<RankData> getRankList() {
        try {
            return sharedGroupInfo.getFlower_rank_top3();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Unknown or empty ids count as 0, so callers never receive null.
     */
    public long getFlowerCountByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0L;
        }
        if (userFlowers.containsKey(userId)) {
            return userFlowers.get(userId);
        } else {
            return 0L;
        }
    }

    public void clearFlowerData() {
        userFlowers.clear();
    }

    /**
     * Resolved on every call; a reference kept across a channel switch keeps pointing at the old
     * component.
     */
    public IMComponent<String, RoomData, ChatMessage> getImComponent() {
        if (isMqtt()) return imComponentMqtt;
        return imComponentRong;
    }

    /**
     * The handler is remembered so that forceUpdateImChannel can register it again on the new
     * component after a switch.
     */
    public void registerMessageHandler(IMMessageHandler imMessageHandler) {
        isInvokeRegister = true;
        this.imMessageHandler = imMessageHandler;
        getImComponent().registerMessageHandler(imMessageHandler);
    }

    /**
     * With isClear false, the flag and handler stay set so they can be replayed; the public
     * overload passes true and forgets them.
     */
    private void unregisterMessageHandler(IMMessageHandler imMessageHandler, boolean isClear) {
        if (isClear) {
            isInvokeRegister = false;
            this.imMessageHandler = null;
        }
        getImComponent().unregisterMessageHandler(imMessageHandler);
    }
    public void unregisterMessageHandler(IMMessageHandler imMessageHandler) {
        unregisterMessageHandler(imMessageHandler, true);
    }

    private static int sCoupon = 0;

    /**
     * Sets the counter that isGuideViewIsVisible counts down.
     */
    public static void setCoupon(int coupon) {
        sCoupon = coupon;
    }

    /**
     * Answers from the value before decrementing. For example, after setCoupon(2) the calls return
     * false, false, then true for every later call while the counter keeps falling below zero.
     */
    public static boolean isGuideViewIsVisible() {
        boolean visible = sCoupon <= 0;
        sCoupon--;
        return visible;
    }

    /**
     * Does nothing when the channel is unchanged. Otherwise, teardown runs while imChannel still
     * selects the old component, because getImComponent reads it; then the flag changes and
     * registration, resume and room subscription are replayed on the new component in the same
     * order.
     */
    void forceUpdateImChannel(int channel) {
        if (imChannel != channel) {
            Log.i(LOG_TAG, "imChannel = " + imChannel + ", channel = " + channel);
            Log.i(LOG_TAG, "isInvokeRegister = " + isInvokeRegister);
            Log.i(LOG_TAG, "isOnResume = " + isOnResume);
            Log.i(LOG_TAG, "isJoin = " + isJoin);

            // update register
            if (isInvokeRegister) {
                // Passing false keeps isInvokeRegister and the handler so the replay below can
                // re-register them.
                unregisterMessageHandler(imMessageHandler, false);
            }
            if (isOnResume) {
                // onPause(false) leaves isOnResume true, so the check below resumes the new
                // component.
                onPause(false);
            }
            if (isJoin) {
                // dispose them
                getImComponent().dispose(joinRoomData).subscribe();
            }

            // From here on, getImComponent and getChatManager resolve to the new backend.
            imChannel = channel;

            if (isInvokeRegister) {
                registerMessageHandler(imMessageHandler);
            }
            if (isOnResume) {
                onResume();
            }
            // joinRoomData is checked as well because it is the room being resubscribed; the
            // subscription's disposable goes to addSubscribe.
            if (isJoin && joinRoomData != null) {
                // subscribe and expose
                getImComponent().subscribe(joinRoomData, joinRoomData.chatGroup.getIs_chatroom())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addSubscribe(d);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A resubscribe failure is reported through the event bus, since
                                // no caller is waiting on this chain.
                                EventBus.getDefault().post(
                                        new ChatGroupJoinFailEvent(new Exception(e))
                                );
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * Public entry point; it behaves the same as forceUpdateImChannel, including the no-op on an
     * unchanged channel.
     */
    public void setImChannel(int channel) {
        forceUpdateImChannel(channel);
    }

    private boolean isMqtt() {
        return imChannel == IM_CHANNEL_MQTT;
    }

    private IChatGroupManager getChatManager() {
        // Using IM channel decides.
        if (isMqtt()) return chatManagerMqtt;
        return chatManagerRong;
    }

    public void onPause() {
        onPause(true);
    }

    /**
     * The public onPause passes true and clears isOnResume; the channel switch passes false so the
     * resumed state survives.
     */
    private void onPause(boolean isClear) {
        if (isClear) {
            isOnResume = false;
        }
        getImComponent().onPause();
    }

    public void onResume() {
        isOnResume = true;
        getImComponent().onResume();
    }

    /**
     * Returns the room only when groupId matches the group last fetched; any other id, or no fetch
     * yet, gives null.
     */
    public ChatRoom getChatRoom(String groupId) {
        if (chatRoom != null && chatRoom.first != null) {
            if (TextUtils.equals(groupId, chatRoom.first)) {
                return chatRoom.second;
            }
        }
        return null;
    }

    /**
     * Sends {"msg_id": id} as the request body; the reply is delivered on the main thread.
     */
    public Observable<RealRsp<ReplyMsg>> fetchChatGroupMsgById(final String msg_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_id", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .fetchMsgById(jsonObject.toString())
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the group info first, because the send methods and dispose read it later. Then it
     * logs in on the current IM component, builds a RoomData and, on a pool thread, subscribes and
     * loads history with blocking calls. The list it emits starts with a warning tip, then a
     * welcome tip for logged-in users, then the fetched messages.
     */
    public Observable<List<ChatMessage>> fetchHistory(final ChatGroup.GroupInfosBean groupInfosBean,
                                                      final EMConstant.GroupJoinSource source) {
        setSharedGroupInfo(groupInfosBean);
        return initRongCloud().flatMap(new Function<Boolean, ObservableSource<RoomData>>() {
            @Override
            public ObservableSource<RoomData> apply(Boolean aBoolean) throws Exception {
                return Observable.just(new RoomData(groupInfosBean.getGroup_id(), groupInfosBean, source));
            }
        }).subscribeOn(Schedulers.from(executorService)).observeOn(Schedulers.from(executorService))
                .flatMap(new Function<RoomData, ObservableSource<List<ChatMessage>>>() {
                    @Override
                    public ObservableSource<List<ChatMessage>> apply(final RoomData roomData) throws Exception {
                        DebugLogger.logDebug("onCreate 888");
                        // Join state is recorded before the subscribe call, so a channel switch
                        // from here on resubscribes this room on the new component.
                        isJoin = true;
                        joinRoomData = roomData;
                        // blockingFirst waits on the pool thread, and an IM error is rethrown
                        // here, which ends the chain with onError.
                        final Boolean isSubscribe = getImComponent().subscribe(roomData, roomData.chatGroup.getIs_chatroom()).blockingFirst();
                        // The third argument is 1 for a group whose is_chatroom is 1 and 0 for any
                        // other value.
                        final List<ChatMessage> chatMessageList = getImComponent().
                                fetchHistory(roomData, 0,
                                        roomData.chatGroup.getIs_chatroom() == 1 ? 1 : 0, 2)
                                .blockingFirst();
                        DebugLogger.logDebug("onCreate 888.1");
                        // 将tips放到新盘里面
                        final List<ChatMessage> messagesAll = new ArrayList<>();
                        // The tip is added first, so it always sits at index 0 of the emitted
                        // list.
                        ChatMessage cmTips = ChatMessage.createTips(MainApplication.getInstance()
                                .getString(R.string.warn_chat_group_tip));
                        messagesAll.add(cmTips);

                        // logged-in users also get a welcome tip with their city and nickname
                        if (UserInfoManager.isLogin(MainApplication.getInstance())) {
                            String city = UserInfoManager.getCity(MainApplication.getInstance());
                            String nickName = UserInfoManager.getNickName(MainApplication.getInstance());
                            // For example, city X and nickname Y give "欢迎 X的 Y 进入群聊"; an empty
                            // city leaves just the nickname between the two words.
                            ChatMessage chatMessage = ChatMessage.createTips(String.format("欢迎 %s %s 进入群聊",
                                    TextUtils.isEmpty(city) ? "" : city + "的", nickName));
                            messagesAll.add(chatMessage);
                        }

                        messagesAll.addAll(chatMessageList);
                        return Observable.just(messagesAll);
                    }
                });
    }

    /**
     * Despite its name, this works on whichever component is current. If that component is already
     * logged in it emits true at once; otherwise it fetches a token on the pool, calls login on
     * the main thread and moves the rest of the chain back to the pool. A missing data field makes
     * the token read throw, which ends the chain with onError.
     */
    private Observable<Boolean> initRongCloud() {
        if (getImComponent().isLogin()) {
            DebugLogger.logDebug("isLogin");
            return Observable.just(true);
        }
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .fetchChatToken(new JSONObject().toString())
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<RealRsp<ChatToken>, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(RealRsp<ChatToken> chatTokenRealRsp)
                            throws Exception {
                        String token = chatTokenRealRsp.data.getToken();
                        return getImComponent().login(token);
                    }
                })
                .observeOn(Schedulers.from(executorService));
    }

    public Observable<ChatRoom> fetch(final String groupId) {
        return fetch(groupId, false);
    }

    /**
     * Disposes earlier requests tracked in mDisposableManager first, so a slower, older fetch
     * cannot overwrite chatRoom afterwards. The body carries group_id, plus has_ticket=1 when
     * PackageChecker.isJarvis(). isShowTicket is not read.
     */
    public Observable<ChatRoom> fetch(final String groupId, final boolean isShowTicket) {
        mDisposableManager.dispose();

        HashMap<String, Object> method = new HashMap<>();
        method.put("group_id", groupId);
        if (PackageChecker.isJarvis()) {
            method.put("has_ticket", 1);
        }
        return JsonUtils.toJsonObservable(method).flatMap(new Function<String, ObservableSource<ChatRoom>>() {
            @Override
            public ObservableSource<ChatRoom> apply(String s) throws Exception {
                return Speedy.get().appendObservalApi(ChatRoomApi.class).fetchChatGroup(s)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // The new request is tracked so that the next fetch call can
                                // cancel it.
                                mDisposableManager.add(disposable);
                            }
                        }).map(new Function<RealRsp<ChatGroup>, ChatRoom>() {
                            @Override
                            public ChatRoom apply(RealRsp<ChatGroup> chatGroupRealRsp) throws Exception {
                                final ChatRoom mNewChatRoom = new ChatRoom();
                                mNewChatRoom.setChatGroup(chatGroupRealRsp.data);
                                // Each successful response replaces the cached pair, then the
                                // group's use_v8im value picks the IM channel. For example, 1
                                // switches to MQTT and replays the handler, resume and join state
                                // there.
                                chatRoom = new Pair<>(groupId, mNewChatRoom);
                                if (mNewChatRoom.getChatGroup() != null && mNewChatRoom.getChatGroup().getGroup_infos() != null) {
                                    forceUpdateImChannel(mNewChatRoom.getChatGroup().getGroup_infos().getUse_v8im());
                                }
                                return mNewChatRoom;
                            }
                        });
            }
        });

    }

    /**
     * Emits true only when the config's is_songs_visible is exactly 1.
     */
    public Observable<Boolean> isLyricButtonVisible(String group_id) {
        return fetchConfig(group_id).map(new Function<ChatRoomConfig, Boolean>() {
            @Override
            public Boolean apply(ChatRoomConfig config) throws Exception {
                return config.is_songs_visible == 1;
            }
        });
    }

    /**
     * A cold observable: each subscription uploads the file again. The body carries md5, scene
     * "chatroom" and from_chat_group when ClientConfig.isAlwaysTrue holds. The response is parsed
     * as ChatAudioResponse.DataBean, and its audio_url is emitted.
     */
    public Observable<String> updateAudio(final File file) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The upload endpoint is built from the CDN base URL, not from the API host used
                // by Speedy.
                String url = BaseUrl.getCdnUrl() + "api/chatroom/upload_audio_msg/";
                JSONObject jsonObject = new JSONObject();
                try {
                    String md5 = FileUtils.readFileMd5(file);
                    jsonObject.put("md5", md5);
                    if (ClientConfig.isAlwaysTrue(MainApplication.getInstance())) {
                        jsonObject.put("from_chat_group", 1);
                    }
                    jsonObject.put("scene", "chatroom");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                FileUploader.uploadFile(file, url, "audio", jsonObject.toString(), new FileUploader.UploadCallback() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, String response) {
                        // A null or unparsable body throws inside this try, and the error is
                        // passed to the emitter with the "upload audio failed" prefix.
                        try {
                            Gson gson = new Gson();
                            ChatAudioResponse.DataBean dataBean = gson.fromJson(response, ChatAudioResponse.DataBean.class);
                            emitter.onNext(dataBean.getAudio_url());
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

    /**
     * requestUserChange and impr_id are cleared when this method is called, even if the result is
     * never subscribed. The RoomData is built at subscription from sharedGroupInfo. Join state is
     * cleared before the IM dispose, so a channel switch in between does not resubscribe. reset()
     * runs for each value the dispose emits, so chatRoom stays cached if it emits none.
     */
    public Observable<Boolean> dispose(String groupId, final EMConstant.GroupJoinSource source) {
        requestUserChange = false;
        impr_id = null;

        return Observable.create(
                new ObservableOnSubscribe<RoomData>() {
                    @Override
                    public void subscribe(ObservableEmitter<RoomData> e) throws Exception {
                        e.onNext(new RoomData(groupId, sharedGroupInfo, source));
                        e.onComplete();
                    }
                }
        ).flatMap(new Function<RoomData, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final RoomData roomData) throws Exception {
                isJoin = false;
                joinRoomData = null;

                return getImComponent().dispose(roomData);
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                reset();
            }
        });
    }

    /**
     * The target group is written into the message at subscription. A message not yet uploaded is
     * routed to the voice upload when its type is 3, or to the image upload when its layout is one
     * of the two image item layouts. Every other message goes straight to the IM component with
     * the chatroom flag from sharedGroupInfo.
     */
    public Observable<Boolean> sendMessage(final ChatMessage chatMessage, final String groupId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                chatMessage.to = groupId;
                e.onNext(true);
                e.onComplete();
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                // The upload senders set isUpload to true, so resending the same message skips a
                // second upload and sends the stored URL or info directly.
                if (!chatMessage.isUpload) {
                    if (chatMessage.type == 3) {
                        return sendVoiceMessage(chatMessage, groupId);
                    } else if (chatMessage.layoutType == R.layout.view_item_chat_image
                            || chatMessage.layoutType == R.layout.view_item_chat_self_image) {
                        return sendImageMessage(chatMessage, groupId);
                    }
                }
                // Needs sharedGroupInfo from fetchHistory; if it is null, the call throws inside
                // flatMap and the observable ends with onError.
                return getImComponent().sendMessage(chatMessage,
                        sharedGroupInfo.getIs_chatroom() == 1 ? 1 : 0, "");
            }
        });
    }

    /**
     * Before the upload, content holds the local file path; after it, content holds the returned
     * URL and the message is marked uploaded before sending.
     */
    public Observable<Boolean> sendVoiceMessage(final ChatMessage chatMessage, final String groupId) {
        return updateAudio(new File(chatMessage
                .content)).subscribeOn(Schedulers.from(executorService))
                .observeOn(Schedulers.from(executorService))
                .flatMap(new Function<String, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final String url) throws Exception {
                        chatMessage.content = (url);
                        chatMessage.isUpload = true;
                        return getImComponent().sendMessage(chatMessage,
                                sharedGroupInfo.getIs_chatroom() == 1 ? 1 : 0, "");
                    }
                });
    }

    /**
     * The server-returned resource info replaces the message's image info, but the local thumbnail
     * path is copied over, so the local preview stays available after the swap.
     */
    public Observable<Boolean> sendImageMessage(final ChatMessage chatMessage, final String groupId) {
        return updateImage(chatMessage.messageImageInfo, groupId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(Schedulers.from(executorService))
                .flatMap(new Function<MessageResourceInfo, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MessageResourceInfo messageResourceInfo) throws Exception {
                        messageResourceInfo.setLocal_thumb(chatMessage.messageImageInfo.getLocal_thumb());
                        chatMessage.messageImageInfo = (messageResourceInfo);
                        chatMessage.isUpload = true;
                        chatMessage.flush();
                        return getImComponent().sendMessage(chatMessage,
                                sharedGroupInfo.getIs_chatroom() == 1 ? 1 : 0, "");
                    }
                });
    }

    /**
     * Only drops the cached room; flower counts, group info and join state are left as they are.
     */
    public void reset() {
        chatRoom = null;
    }

    /**
     * Empty string when no room is cached, never null from this method itself.
     */
    public String sessionID() {
        if (chatRoom != null && chatRoom.second != null) {
            return chatRoom.second.sessionId();
        }
        return "";
    }

    /**
     * Needs both a cached room and shared group info, otherwise "". A non-empty value set through
     * setImpr_id wins; otherwise the group info's impr_id is returned.
     */
    public String imprId() {
        if (chatRoom != null && chatRoom.second != null) {
            if (sharedGroupInfo != null) {
                if (!TextUtils.isEmpty(impr_id)) {
                    return impr_id;
                }

                return sharedGroupInfo.getImpr_id();
            }
        }
        return "";
    }

    public ChatGroup.GroupInfosBean getSharedGroupInfo() {
        return sharedGroupInfo;
    }

    /**
     * Null input is ignored. When the incoming group id equals the current one, the old impr_id is
     * carried onto the new object. For example, replacing group A's info with fresh info for A
     * keeps A's old impr_id, while info for group B keeps its own.
     */
    public void setSharedGroupInfo(ChatGroup.GroupInfosBean newSharedGroupInfo) {
        if (newSharedGroupInfo == null) return;
        String oldGID = "";
        if (sharedGroupInfo != null) {
            oldGID = this.sharedGroupInfo.getGroup_id();
        }
        if (TextUtils.equals(newSharedGroupInfo.getGroup_id(), oldGID)) {
            newSharedGroupInfo.setImpr_id(this.sharedGroupInfo.getImpr_id());
        }
        this.sharedGroupInfo = newSharedGroupInfo;
    }

    /**
     * The flag is read before it is overwritten, so the first call ever proceeds unconditionally.
     * Later calls proceed only when ClientConfig.isPreInitRongcloud() allows it. Login errors are
     * swallowed by the empty observer.
     */
    public void preInitRongCloud() {
        int first = MainApplication.getInstance().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getInt(GROUPCHAT_FIRST, 1);
        MainApplication.getInstance().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putInt(GROUPCHAT_FIRST, 0).apply();

        if (first == 0) {
            if (!ClientConfig.isPreInitRongcloud()) {
                DebugLogger.logDebug("PreInitRongCloud NOT ALLOWED!");
                return;
            }
        }
        get().initRongCloud()
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Sends group_id and red_envelope_id and emits only the data part of the reply on the main
     * thread; a null data field reaches map as null, which RxJava reports as an error.
     */
    public Observable<OpenRedPacketRsp> openRedPacket(long redEnvelopeId, String groupId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId);
            jsonObject.put("red_envelope_id", redEnvelopeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .openRedPacket(jsonObject.toString())
                .map(new Function<RealRsp<OpenRedPacketRsp>, OpenRedPacketRsp>() {
                    @Override
                    public OpenRedPacketRsp apply(RealRsp<OpenRedPacketRsp> openRedPacketRspRealRsp)
                            throws Exception {
                        return openRedPacketRspRealRsp.data;
                    }
                })
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels; when the file cannot be
     * decoded, BitmapFactory leaves both entries at -1.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Width and height come from the local thumbnail, but the file sent is the first one Luban
     * returns for the origin file. The body carries md5, group_id, uid, height, width and
     * optionally from_chat_group. The reply is parsed into a new MessageResourceInfo, and that is
     * emitted.
     */
    public Observable<MessageResourceInfo> updateImage(final MessageResourceInfo info, final String groupId) {
        return Observable.create(new ObservableOnSubscribe<MessageResourceInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<MessageResourceInfo> emitter) throws Exception {
                // Index 0 holds the width and index 1 holds the height, as getImageWidthHeight
                // returns them.
                int[] hw = getImageWidthHeight(info.getLocal_thumb());
                final int width = hw[0];
                info.setWidth(width);
                final int height = hw[1];
                info.setHeight(height);

                final FileInputSource fileInputSource = new FileInputSource().setPath(info.getOrigin_url());
                List<File> files = Luban.with(AppManger.getInstance().getApp())
                        .a(fileInputSource)
                        .a(1024).a();
                // The input source is closed once Luban has returned its files, before the upload
                // starts.
                fileInputSource.close();

                // An empty result throws here; Observable.create turns that exception into onError
                // for the subscriber.
                File file = files.get(0);
                String url = BaseUrl.getCdnUrl() + "api/chatroom/upload_image/";

                final JSONObject jsonObject = new JSONObject();
                try {
                    String md5 = FileUtils.readFileMd5(file);
                    jsonObject.put("md5", md5);
                    jsonObject.put("group_id", groupId);
                    jsonObject.put("uid", UserInfoManager.getUserId(MainApplication.getInstance()));
                    jsonObject.put("height", height);
                    jsonObject.put("width", width);
                    if (ClientConfig.isAlwaysTrue(MainApplication.getInstance())) {
                        jsonObject.put("from_chat_group", 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                FileUploader.uploadFile(file, url, "image", jsonObject.toString(), new FileUploader.UploadCallback() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, String response) {
                        Gson gson = new Gson();
                        MessageResourceInfo info = gson.fromJson(response, MessageResourceInfo.class);
                        emitter.onNext(info);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        emitter.onError(new Throwable("upload audio failed" + t.getMessage()));
                    }
                });
            }
        });

    }

    /**
     * 个人资料相关的DATA
     */

    /**
     * 获取个人信息编辑栏目
     */
    public Observable<List<EditUserInfoTag>> fetchPersonalDataOption() {
        // An empty or missing option list is treated as a failure, so subscribers reach onError
        // instead of receiving an empty list.
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .fetchPersonalDataOption(new JSONObject().toString())
                .map(new Function<RealRsp<List<EditUserInfoTag>>, List<EditUserInfoTag>>() {
                    @Override
                    public List<EditUserInfoTag> apply(RealRsp<List<EditUserInfoTag>> rsp) throws Exception {
                        if (rsp == null || rsp.data == null || rsp.data.isEmpty()) {
                            throw new IllegalArgumentException("data is invalid");
                        }
                        return rsp.data;
                    }
                })
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 提交更新个人信息
     */
    public void addPersonalData(final UserOptionData userOptionData) {
        // Fire-and-forget: the returned data and any error are ignored, and the subscription is
        // handed to addSubscribe.
        Speedy.get().appendObservalApi(ChatRoomApi.class)
                .addPersonalData(JsonUtils.toJson(userOptionData))
                .map(new Function<RealRsp<String>, String>() {
                    @Override
                    public String apply(RealRsp<String> s) throws Exception {
                        return s.data;
                    }
                })
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 查询个人信息
     *
     * @return
     */
    public Observable<RecommondUserInfoData> getPersonalData(String groupId) {
        // Unlike the option fetch, a present but empty payload counts as success here; only a null
        // response or null data raises the error.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                .getPersonalData(jsonObject.toString())
                .map(new Function<RealRsp<RecommondUserInfoData>, RecommondUserInfoData>() {
                    @Override
                    public RecommondUserInfoData apply(RealRsp<RecommondUserInfoData> rsp) throws Exception {
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data is invalid");
                        }
                        return rsp.data;
                    }
                })
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 判断当前用户是否禁言
     *
     * @return
     */
    public boolean isBanned() {
        // Checks the ban flag on the cached room for the shared group. getChatRoom returns null
        // when the cache holds another group, and the resulting exception is caught and reported
        // as not banned.
        try {
            return sharedGroupInfo != null
                    && ChatManager.get().getChatRoom(sharedGroupInfo.getGroup_id()).getChatGroup() != null
                    && ChatManager.get().getChatRoom(sharedGroupInfo.getGroup_id()).getChatGroup().getUser_is_banned() == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds the single instance; it is created when get() first touches this class.
     */
    static class Holder {
        public static final ChatManager instance = new ChatManager();
    }

    public String getImpr_id() {
        return impr_id;
    }

    /**
     * The value set here is what imprId() returns until dispose clears it.
     */
    public void setImpr_id(String impr_id) {
        this.impr_id = impr_id;
    }

    /**
     * After this, getImComponent returns null, so every later IM call on this instance throws.
     */
    public void release() {
        imComponentMqtt = null;
        imComponentRong = null;
    }
}
