/*
 * Runs a live room's real-time message stream. start registers an MQTT callback under "live_pd"
 * and a login listener, then launches a single-thread dispatcher. The MQTT callback keeps global,
 * recall and non-zero-sid messages, drops recalled danmu and queues the rest. Every 30 ms the
 * dispatcher takes the next message, merges the following same-sid comment-type messages into one
 * LiveData, and posts it to a main-thread handler that passes it to the LiveDataListener. Login
 * and logout refresh the current uid and restart MQTT to rejoin the room given by setRoomInfo.
 * stop reverses start, and start is ignored while already started.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.live.adapter.comment.HolderManager;
import com.zalretor.live.log.NoopLog;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.RoomLeaveRequest;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveData;
import com.zalretor.live.network.entity.live_msg.PlainData;
import com.zalretor.live.utils.LiveDataListener;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.Meta;
import com.zalretor.mqtt.service.section.UHMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveRoomManager {

    private final static String TAG = LiveRoomManager.class.getName();

    private int retryCount = 0;
    /**
     * -1 means no room. leaveRoom's response handling and stop reset it, and
     * reconnectAfterUserChange skips its work while it is -1.
     */
    private long roomId = -1L;

    private RoomLeaveListener roomLeaveListener;
    private LiveDataListener liveDataListener;
    private FragmentActivity activity;

    /**
     * Guards start and stop so each runs only once per started period.
     */
    private volatile boolean started = false;
    private DisposableManager uiHelper = new DisposableManager();
    private ExecutorService executor;
    /**
     * Written by the MQTT callback thread and drained by the dispatcher thread.
     */
    private volatile ConcurrentLinkedQueue<UHMessage> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * Loop condition of dispatchRunnable. stop clears it and also interrupts the thread.
     */
    private volatile boolean running = false;
    /**
     * Set while a batch is being built and cleared before the loop moves on.
     */
    private volatile boolean dispatching = false;
    private long anchorUid;
    private long showId;
    private long impressionId;
    /**
     * Compared as a string with each gift sender's uid to set hasMyGift. It is refreshed on start,
     * login and logout.
     */
    private String currentUid = "";

    /**
     * Shared by the MQTT callback thread and the dispatcher thread; Gson instances can be used
     * from several threads.
     */
    private Gson gson = new Gson();

    public LiveRoomManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public LiveRoomManager setRoomLeaveListener(RoomLeaveListener roomLeaveListener) {
        this.roomLeaveListener = roomLeaveListener;
        return this;
    }

    public interface RoomLeaveListener {
        void onRoomLeft(RoomLeaveResponse response);
    }

    public long getRoomId() {
        return roomId;
    }

    public long getShowId() {
        return showId;
    }

    public long getAnchorUid() {
        return anchorUid;
    }

    /**
     * Must be called before a user change for reconnectAfterUserChange to rejoin. Otherwise roomId
     * stays -1 and the rejoin is skipped.
     */
    public void setRoomInfo(long anchorUid, long roomId, long showId, long impressionId) {
        this.anchorUid = anchorUid;
        this.roomId = roomId;
        this.showId = showId;
        this.impressionId = impressionId;
    }

    /**
     * The order matters: the executor and the listener are in place before the MQTT callback is
     * registered, so the first queued message already has a consumer. A new executor is created on
     * every start because stop shuts the old one down.
     */
    public void start(LiveDataListener liveDataListener) {
        if (started) {
            return;
        }

        started = true;
        currentUid = UserInfoManager.getUserId(AppManger.getInstance().getApp());
        executor = Executors.newSingleThreadExecutor();
        running = true;
        executor.execute(dispatchRunnable);
        this.liveDataListener = liveDataListener;
        MQTTManager.getInstance().registerMsgCallBack("live_pd", mqttCallback);
        // TAG is the same string that logoutLiveChat compares with the login source.
        loginCallback.setKey(TAG);
        LoginManager2.getInstance().addEventListener(loginCallback);
    }

    /**
     * 请求离开聊天室
     *
     * @param roomId 房间 id
     */
    public Observable<RoomLeaveResponse> leaveRoom(long roomId) {
        // Returns a cold Observable with no schedulers applied, so the caller chooses the threads.
        String json = new Gson().toJson(new RoomLeaveRequest(String.valueOf(roomId)));
        return Speedy.get()
                .appendObservalApi(RoomApi.class)
                .leaveRoom(json)
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractLeaveResponse((RealRsp<RoomLeaveResponse>) o);
                    }

                    public RoomLeaveResponse extractLeaveResponse(RealRsp<RoomLeaveResponse> rsp)
                            throws Exception {
                        // A null response becomes an error.
                        if (rsp == null) {
                            throw new IllegalArgumentException("data error");
                        }

                        // Reset only when the caller subscribes and a response arrives, whatever
                        // room id was passed in.
                        LiveRoomManager.this.roomId = -1L;
                        return rsp.data;
                    }
                });
    }

    /**
     * stop the current live room
     */
    public void stop() {
        if (!started) {
            return;
        }

        // Cleared first, so a rejoin response still in flight is no longer reported.
        roomLeaveListener = null;
        running = false;
        // Pending messages are discarded, not delivered. shutdownNow interrupts the loop, which
        // exits at its next sleep.
        messageQueue.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        MQTTManager.getInstance().unregisterMsgCallBack("live_pd", mqttCallback);
        // Drops LiveData already posted to the main thread but not yet delivered.
        uiHandler.removeCallbacksAndMessages(null);
        uiHelper.dispose();
        LoginManager2.getInstance().removeEventListener(loginCallback);

        roomId = -1L;
        liveDataListener = null;
        // Cleared last, so start can run again afterwards.
        started = false;
    }

    /**
     * 如果登录页面由本页面拉起则退出登录页面
     */
    private void logoutLiveChat() {
        // Closes the login screens only if they were opened with this manager's TAG as the source.
        if (TextUtils.equals(LoginManager2.getInstance().getSource(), TAG)) {
            LoginManager2.getInstance().clearActivity();
        }
    }

    /**
     * 切换账户时候重连MQTT并重新加入聊天室
     */
    private void reconnectAfterUserChange() {
        // With no room there is nothing to rejoin, so the state is only logged.
        if (roomId == -1L) {
            V8Log.logError("liveRoomUtils change user", roomId + "");
            return;
        }

        MQTTManager.getInstance().restart();
        // Anchor uid 0 is sent here. A successful response goes to roomLeaveListener, and failures
        // are only logged.
        requestLeave(roomId, 0).subscribe(new Consumer() {
                                       @Override
                                       public void accept(Object o) throws Exception {
                                           handleLeaveResponse((RoomLeaveResponse) o);
                                       }

                                       public void handleLeaveResponse(RoomLeaveResponse response)
                                               throws Exception {
                                           if (roomLeaveListener != null) {
                                               roomLeaveListener.onRoomLeft(response);
                                           }
                                       }
                                   },
                        new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable e) throws Exception {
                                if (e != null) {
                                    NoopLog.noop("change user MQTT 重新连接失败:" + e.getMessage());
                                }
                            }
                        });
    }

    /**
     * Sends the room and anchor ids as JSON through RoomApi.joinRoom. A null response becomes an
     * error, otherwise its data is emitted. It subscribes on an IO thread and observes on the main
     * thread.
     */
    private Observable<RoomLeaveResponse> requestLeave(long roomId, long anchorUid) {
        String json = new Gson().toJson(new RoomLeaveRequest(String.valueOf(roomId), String.valueOf
                (anchorUid)));
        return Speedy.get()
                .appendObservalApi(RoomApi.class)
                .joinRoom(json)
                .flatMap(new Function<Object, ObservableSource<? extends RoomLeaveResponse>>() {
                    @Override
                    public ObservableSource<? extends RoomLeaveResponse> apply(Object o) throws Exception {
                        return extractLeaveResponse((RealRsp<RoomLeaveResponse>) o);
                    }

                    public ObservableSource<RoomLeaveResponse> extractLeaveResponse(
                            RealRsp<RoomLeaveResponse> rsp) throws Exception {
                        if (rsp == null) {
                            return Observable.error(new IllegalArgumentException("data error"));
                        }

                        return Observable.just(rsp.data);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 处理收到的MQTT信息
     */
    private MQTTCallBack mqttCallback = new MQTTCallBack() {
        @Override
        public void receiveMsg(UHMessage uhMessage) {
            // Messages without meta or plain data are ignored.
            if (uhMessage.getMeta() == null || uhMessage.getPlain_data() == null) {
                return;
            }
            PlainData plainData = gson.fromJson(uhMessage.getPlain_data(), PlainData.class);
            // Keeps a message only if it is global, a recall, or has a non-zero sid. For example,
            // a danmu with sid 0 that is not global is dropped here.
            if (plainData.getIs_global() == 1
                    || TextUtils.equals(uhMessage.getData_type(), "live_recall_message")
                    || plainData.getSid() != 0) {
                // Recall messages only update the recall sets in shouldDropMessage, which returns
                // false for them, so they are queued too.
                if (shouldDropMessage(uhMessage)) {
                    return;
                }

                messageQueue.add(uhMessage);
            }
        }
    };

    private Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {

            // Exits when running is cleared or the sleep is interrupted.
            while (running) {
                try {
                    // An interrupted sleep ends the loop, as stop interrupts it.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                if (messageQueue.isEmpty() || dispatching) {
                    continue;
                }

                dispatching = true;

                UHMessage uhMessage = messageQueue.poll();
                if (uhMessage == null) {
                    dispatching = false;
                    continue;
                }

                // The MQTT message id is copied into the plain data so later code can refer to the
                // original message.
                PlainData currentData = gson.fromJson(uhMessage.getPlain_data(), PlainData.class);
                currentData.setUhMsgId(uhMessage.getMsg_id());

                // A message without a data type is discarded after being polled.
                if (TextUtils.isEmpty(uhMessage.getData_type())) {
                    dispatching = false;
                    continue;
                }

                String type = uhMessage.getData_type();
                // The batch takes its type, sid and global flag from its first message.
                LiveData data = new LiveData();
                try {
                    data.setType(uhMessage.getData_type());
                    data.setSid(currentData.getSid());
                    data.setIsGlobal(currentData.getIs_global());

                    List<Comment> comments = new ArrayList<>();
                    List<GiftBean> giftBeans = new ArrayList<>();
                    List<PlainData> plainDataList = new ArrayList<>();
                    List<Meta> metas = new ArrayList<>();

                    data.setComment(comments);
                    data.setGiftBean(giftBeans);
                    data.setPlainData(plainDataList);
                    data.setMeta(metas);

                    // Comment-type messages are batched with their followers. Other types are sent
                    // alone at the else branch.
                    if (HolderManager.containsType(type)) {
                        comments.add(PlainData.buildComment(currentData, type));
                        plainDataList.add(currentData);
                        // The first message adds a gift for both gift types.
                        if (TextUtils.equals(uhMessage.getData_type(), "live_gift")
                                || TextUtils.equals(uhMessage.getData_type(), "live_gift_special")) {
                            giftBeans.add(PlainData.buildGift(currentData, uhMessage.getTs()));
                            if (!data.isHasMyGift() && TextUtils.equals(currentData.getUser()
                                    .getUid() + "", currentUid)) {
                                data.setHasMyGift(true);
                            }//记录是否有自己的礼物
                        } else if (TextUtils.equals(uhMessage.getData_type(),
                                "live_voice_danmu")) {
                            if (2 == currentData.getDisplay_type()) {
                                uhMessage.setData_type("live_voice_danmu_payed"); // 支付成
                                // 功的弹幕发送单独的一种类型
                            }
                        }
                        metas.add(uhMessage.getMeta());

                        // Merges following messages while they have the same sid and a comment
                        // type. For example, with sid 5, sid 5, sid 7 queued behind a sid 5
                        // comment, the batch takes the two sid 5 messages, and the sid 7 one waits
                        // for the next pass.
                        while (!messageQueue.isEmpty()) {
                            UHMessage nextMsg = messageQueue.peek();
                            PlainData nextPlain = gson.fromJson(nextMsg.getPlain_data(), PlainData.class);
                            nextPlain.setUhMsgId(nextMsg.getMsg_id());
                            if (nextMsg == null) {
                                messageQueue.poll();
                                continue;
                            }
                            if (data.getSid() != nextPlain.getSid()) {
                                break;
                            }

                            // Unlike the first message, followers are checked by the type inside
                            // their plain data.
                            String nextType = nextPlain.getType();
                            if (!HolderManager.containsType(nextType)) {
                                break;
                            }

                            comments.add(PlainData.buildComment(nextPlain, nextType));
                            plainDataList.add(nextPlain);
                            // Followers add a gift only for live_gift.
                            if (TextUtils.equals(nextMsg.getData_type(), "live_gift")) {
                                giftBeans.add(PlainData.buildGift(nextPlain, nextMsg.getTs()));
                                if (!data.isHasMyGift() && TextUtils.equals(nextPlain.getUser()
                                        .getUid() + "", currentUid)) {
                                    data.setHasMyGift(true);
                                }
                            }
                            metas.add(nextMsg.getMeta());
                            // Removed only after it has been added, so a message that ends the
                            // batch stays queued.
                            messageQueue.poll();
                        }

                        // Each batch is one Message to the main-thread handler.
                        Message msg = Message.obtain();
                        msg.obj = data;
                        uiHandler.sendMessage(msg);
                        dispatching = false;
                    } else {
                        plainDataList.add(currentData);
                        metas.add(uhMessage.getMeta());

                        Message msg = Message.obtain();
                        msg.obj = data;
                        uiHandler.sendMessage(msg);
                        dispatching = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = Message.obtain();
                    msg.obj = data;
                    uiHandler.sendMessage(msg);
                    dispatching = false;
                }
            }
        }
    };


    /**
     * Runs on the main looper and forwards only batches that have plain data, and only while a
     * listener is set.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LiveData data = (LiveData) msg.obj;
            if (data != null && data.getPlainData() != null
                    && !data.getPlainData().isEmpty()) {
                if (liveDataListener != null) {
                    liveDataListener.onLiveData(data);
                }
            }
        }
    };

    /**
     * Login success and logout refresh the uid and rejoin the room. Cancel and failure only close
     * the login screens.
     */
    private LoginKey loginCallback = new LoginKey() {
        @Override
        public void onOauth(String platform, String authCode) {

        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            currentUid = UserInfoManager.getUserId(AppManger.getInstance().getApp());
            logoutLiveChat();
            reconnectAfterUserChange();
        }

        @Override
        public void onLoginCancel() {
            logoutLiveChat();
        }

        @Override
        public void onLoginFail(EMConstant.LoginFailEnum failEnum) {
            logoutLiveChat();
            super.onLoginFail(failEnum);
        }

        @Override
        public void onLogout() {
            super.onLogout();
            currentUid = UserInfoManager.getUserId(AppManger.getInstance().getApp());
            logoutLiveChat();
            reconnectAfterUserChange();
        }

        @Override
        public void onCloseDrawers() {

        }
    };

    /**
     * Filled from recall messages and never cleared, not even by stop, so recalls last for this
     * manager's lifetime.
     */
    private HashSet<String> recalledMsgIds = new HashSet<>();
    private HashSet<Long> recalledUids = new HashSet<>();

    /**
     * A recall records its uid and/or msg_id and returns false. A danmu or voice danmu is dropped
     * if its msg id was recalled or its sender's uid was recalled. For example, after a recall
     * with uid 42, every later danmu from user 42 is dropped. Other types are never dropped.
     */
    public boolean shouldDropMessage(UHMessage uhMessage) {
        if ("live_recall_message".equals(uhMessage.getData_type())) {
            JsonObject jsonObject = uhMessage.getPlain_data().getAsJsonObject();
            JsonElement jsonUid = jsonObject.get("uid");
            if (jsonUid != null) {
                recalledUids.add(jsonUid.getAsLong());
            }
            JsonElement jsonMsgId = jsonObject.get("msg_id");
            if (jsonMsgId != null) {
                recalledMsgIds.add(jsonMsgId.getAsString());
            }
        } else if ("live_danmu".equals(uhMessage.getData_type())
                || "live_voice_danmu".equals(uhMessage.getData_type())) {
            String uhMsgId = uhMessage.getMsg_id();
            if (recalledMsgIds.contains(uhMsgId)) {
                return true;
            }

            JsonElement jsonData = uhMessage.getPlain_data();
            if (jsonData != null) {
                JsonElement user = jsonData.getAsJsonObject().get("user");
                if (user != null) {
                    // Expects the user object to contain a uid.
                    long jsonUid = user.getAsJsonObject().get("uid").getAsLong();
                    if (recalledUids.contains(jsonUid)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /** The anchor's uid: the room screens pass it first to setRoomInfo. */
    public long getAuthorId() {
        return anchorUid;
    }

    /** The impression id the room was entered with (setRoomInfo's last argument). */
    public long getImpressionId() {
        return impressionId;
    }
}
