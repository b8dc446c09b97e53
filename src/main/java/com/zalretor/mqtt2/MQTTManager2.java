/*
 * Process-wide manager for a single MQTT connection, driven by a small action queue. The
 * constructor starts one worker thread that wakes every 1.5 seconds and, when nothing is in
 * progress, runs the connect or disconnect action at the head of the queue; start, stop and
 * restart only add to the queue. Connecting authenticates over HTTP, creates or reuses the
 * MQTTClient, connects, subscribes and installs a message handler. Incoming messages are parsed,
 * with sys messages dropped and repeats filtered out by id, and the rest are sent to the callbacks
 * registered for their tag. A 60-second watchdog restarts a silent connection.
 */
package com.zalretor.mqtt2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.mqtt2.log.ConnectionLogHelper;
import com.zalretor.mqtt2.log.base.Logger;
import com.zalretor.mqtt2.mqttv3.AbstractMqttPingTracker;
import com.zalretor.mqtt2.service.section.Auth;
import com.zalretor.mqtt2.service.section.MQTTCallBack;
import com.zalretor.mqtt2.service.section.MQTTClient;
import com.zalretor.mqtt2.service.section.MQTTMessage;
import com.zalretor.mqtt2.service.section.MQTTReq;
import com.zalretor.mqtt2.service.section.RoomResponse;
import com.zalretor.mqtt2.service.section.UHMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTManager2 implements AbstractMqttPingTracker.Callback {

    /**
     * Field initializers such as queue and actionRunnable run before this body even though they
     * appear below it, so the worker loop starts with them already set.
     */
    private MQTTManager2() {
        mRunning = true;
        singleExecutorService = Executors.newSingleThreadExecutor();
        singleExecutorService.execute(actionRunnable);
    }
    
    /**
     * Callbacks are grouped by message tag; each list is a CopyOnWriteArrayList, so dispatch loops
     * iterate over a snapshot and a callback may unregister itself while a message is being
     * delivered.
     */
    private ConcurrentHashMap<String, List<MQTTCallBack>> callBackConcurrentHashMap = new ConcurrentHashMap<>();
    private MQTTClient mqttClient;
    private boolean debug;
    private Gson gson = new Gson();
    private CompositeDisposable mCompositeDisposable;
    /**
     * Ids of recently seen messages, used to drop repeats; read and trimmed only in onMessage.
     */
    private List<String> msgIds = new ArrayList<>();
    private volatile boolean mRunning = false;
    private ExecutorService singleExecutorService;
    private final int ACTION_CONNECT = 1;
    private final int ACTION_DISCONNECT = 2;
    /**
     * addAction keeps at most one CONNECT and one DISCONNECT here; the head stays in the queue
     * while it runs until popQueue removes it.
     */
    private final ConcurrentLinkedQueue<Integer> queue = new ConcurrentLinkedQueue<>();
    /**
     * True while the head action is running; the worker loop sets it, and popQueue or a failure
     * callback clears it, after which the loop runs the current head again.
     */
    private volatile boolean isDealing = false;
    private boolean hasStarted = false;
    private final int MAX_MSG_CNT = 1000;
    private final Set<Object> rejectStopElem = new HashSet<>();

    public void registerStopElement(Object o) {
        rejectStopElem.add(o);
    }

    public void unregisterStopElement(Object o) {
        if (rejectStopElem.contains(o)) {
            rejectStopElem.remove(o);
        }
    }

    /**
     * If the new action matches the head, the queue collapses to that action alone. Example:
     * during a connect the queue is [CONNECT]; restart adds DISCONNECT to give [CONNECT,
     * DISCONNECT], then CONNECT matches the head and leaves [CONNECT]. Otherwise an action that is
     * already queued is not added a second time.
     */
    private void addAction(int action) {
        synchronized (Holder.instance) {
            if (queue.isEmpty()) {
                queue.add(action);
            } else {
                if (queue.peek() == action) {
                    //队首与新操作相同时，清空队列后重新加入
                    queue.clear();
                    queue.add(action);
                } else if (!queue.contains(action)) {
                    queue.add(action);
                }
            }
        }

        Logger.d("addAction: " + new Gson().toJson(queue));
    }

    private Runnable actionRunnable = new Runnable() {
        @Override
        public void run() {
            while (mRunning) {
                try {
                    // The loop only peeks, so a failed action stays at the head and is retried on
                    // a later pass about 1.5 s afterwards; an interrupt is printed and the loop
                    // carries on.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isDealing prevents a second action from starting while an asynchronous connect
                // or disconnect is still pending.
                if (!isDealing && !queue.isEmpty()) {
                    isDealing = true;
                    Integer action = queue.peek();
                    // peek can return null if the queue was emptied after the isEmpty check; the
                    // flag is reset so the loop looks again on the next pass.
                    if (action == null) {
                        isDealing = false;
                        continue;
                    }
                    switch (action) {
                        case ACTION_CONNECT:
                            connect();
                            break;
                        case ACTION_DISCONNECT:
                            disconnect();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Removes every callback registered for the tag; an empty tag is ignored.
     */
    public void unregisterMsgCallBack(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        callBackConcurrentHashMap.remove(tag);
    }

    public void unregisterMsgCallBack(String tag, MQTTCallBack callBack) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (callBackConcurrentHashMap.get(tag) == null) {
            return;
        }
        callBackConcurrentHashMap.get(tag).remove(callBack);
    }

    public void registerMsgCallBack(String tag, MQTTCallBack callBack) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // The list for a tag is created on first use; a callback already in it is not added a
        // second time.
        if (!callBackConcurrentHashMap.containsKey(tag)) {
            callBackConcurrentHashMap.put(tag, new CopyOnWriteArrayList<MQTTCallBack>());
        }
        if (callBackConcurrentHashMap.get(tag).contains(callBack)) {
            return;
        }
        callBackConcurrentHashMap.get(tag).add(callBack);
    }

    public boolean publish(String topic, UHMessage payload) {
        // Returns false without sending when there is no client or it is not connected; otherwise
        // it returns the client's own result.
        if (mqttClient != null && mqttClient.isConnected()) {
            return mqttClient.publish(topic, payload);
        }
        return false;
    }

    private synchronized void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * A disposed CompositeDisposable also disposes anything added to it later, so the field is
     * nulled and the next addDisposable creates a new container.
     */
    private synchronized void dispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }
    
    private void clear() {
        // Also cancels the watchdog timer, so no restart fires after a disconnect has finished.
        connectionMonitor.reset();;
        dispose();
    }

    @Override
    public void onConnectionLost() {
        // Called by the ping tracker; adds a disconnect and then a connect to the queue.
        internalRestart();
    }

    private static final class Holder {
        /**
         * Holder idiom: the instance, and with it the worker thread, is created the first time
         * Holder is accessed.
         */
        private static MQTTManager2 instance = new MQTTManager2();
    }

    public static MQTTManager2 getInstance() {
        return Holder.instance;
    }

    public void init(Context context, boolean isRelease) {
        Logger.init(context, isRelease);
    }

    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    private void onMessage(MQTTMessage mqttMessage) {
        if (mqttMessage == null) {
            return;
        }
        String payload = mqttMessage.getPayload();
        UHMessage uhMessage;
        try {
            uhMessage = gson.fromJson(payload, UHMessage.class);
        } catch (JsonParseException e) {
            Logger.d("invalid msg");
            return;
        }
        if (uhMessage == null) {
            Logger.d("empty msg");
            return;
        }
        if (TextUtils.isEmpty(uhMessage.getTag())) {
            Logger.d("empty tag" + uhMessage);
            return;
        }

        // sys messages such as pong are only logged here and never reach registered callbacks.
        if (TextUtils.equals(uhMessage.getTag(), "sys")) {
            if (TextUtils.equals(uhMessage.getData_type(), "pong")) {
                Logger.d("receive msg, sys:pong");
            } else {
                Logger.d("receive msg, sys:" + uhMessage.getData_type());
            }
            return;
        } else {
            Logger.d("receive msg + " + mqttMessage.getPayload());
        }

        if (msgIds.contains(uhMessage.getMsg_id())) {
            return;
        }

        Logger.d("add valid msg + " + mqttMessage.getPayload());

        // Once more than 1000 ids are stored, the oldest 500 are removed: at 1001 entries, 501
        // remain and the new id makes 502.
        if (msgIds.size() > MAX_MSG_CNT) {
            msgIds.subList(0, MAX_MSG_CNT >> 1).clear();
        }
        msgIds.add(uhMessage.getMsg_id());

        // Callbacks are called in registration order on the thread that delivered the message.
        List<MQTTCallBack> callBacks = callBackConcurrentHashMap.get(uhMessage.getTag());
        if (callBacks != null) {
            for (MQTTCallBack callBack : callBacks) {
                if (callBack != null) {
                    callBack.receiveMsg(uhMessage);
                }
            }
        }
    }

    private Observable<MQTTClient> doConnect() {
        Logger.d("doConnect");
        // A device id is required; without it the chain fails at once, and the error callback in
        // connect leaves CONNECT queued for another try.
        if (TextUtils.isEmpty(AppManger.getInstance().getM().getUdid_())) {
            Logger.d("invalid udid");
            return Observable.error(new Exception("获取udid出错"));
        }
        // The token is fetched synchronously when this method is called, on the worker thread,
        // before any Rx scheduler takes effect.
        return doConnect(TicketManager.get().fetchToken().getToken(), AppManger.getInstance().getM().getUdid_(),
                new com.zalretor.mqtt2.service.define.MessageHandler<MQTTMessage>() {

                    @Override
                    public void handleMessage(MQTTMessage mqttMessage) {
                        // Every message, sys messages included, restarts the 60-second watchdog.
                        onMessage(mqttMessage);
                        connectionMonitor.onMessage();
                    }

                    @Override
                    public void deliveryComplete(Object token) {

                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        // Only a loss that has a cause queues a reconnect; a null cause only
                        // cancels the watchdog.
                        if (cause != null) {
                            Logger.d("connection lost reason " + cause.getMessage());
                            ConnectionLogHelper.sendReconnectReason("MQTT连接断开:" + cause.getMessage());
                            ConnectionLogHelper.sendDisconnectReason(cause.getMessage());
                            internalStart();
                        }
                        connectionMonitor.onConnectionLost();
                    }
                }).map(new Function<MQTTClient, MQTTClient>() {
            @Override
            public MQTTClient apply(MQTTClient mqttClient) throws Exception {
                // Stores the connected client so that publish and isConnected use it.
                MQTTManager2.this.mqttClient = mqttClient;
                return mqttClient;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getInstance().addDisposable(disposable);
            }
        });
    }

    /**
     * Requests broker credentials with a JSON body of token, udid and platform, then copies the
     * response into a RoomResponse. A JSONException while building the body is only printed; a
     * null data field throws inside map, and Rx turns that into an error for the connect chain.
     */
    private Observable<RoomResponse> auth(String token, String deviceId) {
        Logger.d("auth token ***, udid " + deviceId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("udid", deviceId);
            jsonObject.put("platform", "sys");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Speedy.get()
                .appendObservalApi(MQTTReq.class)
                .auth(jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<RealRsp<Auth>, RoomResponse>() {
                    @Override
                    public RoomResponse apply(RealRsp<Auth> authRealRsp) throws Exception {
                        Auth auth = authRealRsp.data;
                        dumpAuth(auth);
                        RoomResponse roomResponse = new RoomResponse();
                        roomResponse.setMqtt_addr(auth.addr);
                        roomResponse.setClientID(auth.cid);
                        roomResponse.setPassword(auth.password);
                        roomResponse.setUsername(auth.username);
                        roomResponse.setSub_chan(auth.topic);
                        roomResponse.setPub_chan(auth.sendTopic);
                        roomResponse.setPingInterval(auth.getPingInterval());
                        roomResponse.setPingStrategy(auth.getPingStrategy());
                        return roomResponse;
                    }
                });
    }

    /**
     * Logs the auth result with the password masked.
     */
    private void dumpAuth(Auth auth) {
        Logger.d("auth");
        Logger.d("  addr: " + auth.addr);
        Logger.d("  cid: " + auth.cid);
        Logger.d("  username: " + auth.username);
        Logger.d("  password: ***");
        Logger.d("  topic: " + auth.topic);
        Logger.d("  sendTopic: " + auth.sendTopic);
        Logger.d("  pingInterval: " + auth.getPingInterval());
        Logger.d("  pingStrategy: " + auth.getPingStrategy());
    }

    /**
     * Creates the client on first use and reuses it after that.
     */
    private Observable<MQTTClient> getMqttClient() {
        if (mqttClient == null) {
            mqttClient = new MQTTClient();
        }
        return Observable.just(mqttClient);
    }

    private Observable<RoomResponse> unsubscribe(RoomResponse roomResponse) {
        if (mqttClient != null && mqttClient.isConnected() && roomResponse != null) {
            return mqttClient.dispose(roomResponse);
        } else {
            return Observable.just(roomResponse);
        }

    }

    /**
     * Depends on mqttClient having been set by getMqttClient in the step before; a client that is
     * already connected is passed through without init or connect.
     */
    private Observable<RoomResponse> connect(RoomResponse roomResponse) {
        if (!mqttClient.isConnected()) {
            return mqttClient.init(roomResponse)
                    .flatMap(new Function<RoomResponse, ObservableSource<RoomResponse>>() {
                        @Override
                        public ObservableSource<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                            return mqttClient.connect(roomResponse);
                        }
                    });
        } else {
            return Observable.just(roomResponse);
        }
    }

    /**
     * Steps run in this order: auth, make sure a client exists, init and connect if needed,
     * subscribe, install the message handler, then emit the client. An error at any step ends the
     * chain and reaches the subscriber's error callback in connect.
     */
    private Observable<MQTTClient> doConnect(String token, String deviceId, final com.zalretor.mqtt2.service.define.MessageHandler<MQTTMessage> messageHandler) {
        return auth(token, deviceId)
                .flatMap(new Function<RoomResponse, Observable<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                        getMqttClient();
                        return Observable.just(roomResponse);
                    }
                })
                .flatMap(new Function<RoomResponse, Observable<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                        return connect(roomResponse);
                    }
                })
                .flatMap(new Function<RoomResponse, Observable<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                        return mqttClient.subscribe(roomResponse);
                    }
                })
                .flatMap(new Function<RoomResponse, ObservableSource<RoomResponse>>() {
                    @Override
                    public ObservableSource<RoomResponse> apply(RoomResponse roomResponse) throws Exception {
                        return mqttClient.prepare(roomResponse, roomResponse, roomResponse, messageHandler);
                    }
                })
                .flatMap(new Function<RoomResponse, Observable<MQTTClient>>() {
                    @Override
                    public Observable<MQTTClient> apply(RoomResponse roomResponse) throws Exception {
                        return Observable.just(mqttClient);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getInstance().addDisposable(disposable);
                    }
                });
    }

    private void internalStop() {
        Logger.d("stopping");
        addAction(ACTION_DISCONNECT);
    }

    /**
     * Disposes every pending subscription, including a connect still in flight, before
     * disconnecting. On success the DISCONNECT head is removed; on failure it stays queued and
     * clearing isDealing makes the loop try again.
     */
    synchronized private void disconnect() {
        Logger.d("disconnecting");
        synchronized (Holder.instance) {
            dispose();
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.disconnect()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                MQTTManager2.getInstance().addDisposable(disposable);
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                getInstance().clear();
                                Logger.d("disconnected");
                                popQueue(ACTION_DISCONNECT);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                getInstance().clear();
                                Logger.d("disconnect failed");
                                isDealing = false;
                            }
                        });
            } else {
                Logger.d("disconnect, not connected");
                getInstance().clear();
                popQueue(ACTION_DISCONNECT);
            }
        }
    }

    /**
     * Removes the head only when it matches the action that just finished, because addAction may
     * have changed the queue in the meantime; isDealing is cleared in every case so the loop can
     * move on.
     */
    private void popQueue(int action) {
        synchronized (Holder.instance) {
            if (queue.isEmpty()) {
                isDealing = false;
                return;
            }
            if (action == queue.peek()) {
                queue.poll();
            }

            isDealing = false;
        }

        Logger.d("pop queue: " + new Gson().toJson(queue));
    }

    synchronized private void connect() {
        Logger.d("connecting");
        synchronized (Holder.instance) {
            // Earlier subscriptions are disposed first, so a connect or disconnect started before
            // cannot complete after this one.
            dispose();
            doConnect()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            getInstance().addDisposable(disposable);
                        }
                    })
                    .subscribe(new Consumer<MQTTClient>() {
                        @Override
                        public void accept(MQTTClient mqttClient) throws Exception {
                            Logger.d("connect success");
                            // CONNECT is removed before notifying anyone, then connected() is
                            // called on every callback under every tag.
                            popQueue(ACTION_CONNECT);

                            for (String key : callBackConcurrentHashMap.keySet()) {
                                List<MQTTCallBack> callBacks = callBackConcurrentHashMap.get(key);
                                if (callBacks != null) {
                                    for (MQTTCallBack callBack : callBacks) {
                                        if (callBack != null) {
                                            callBack.connected();
                                        }
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String errMsg = "";
                            if (throwable != null) {
                                errMsg = throwable.getMessage();
                            }
                            Logger.d("connect failed, error " + errMsg);
                            ConnectionLogHelper.sendConnectFailed(errMsg);
                            ConnectionLogHelper.sendReconnectReason("MQTT连接失败:" + errMsg);
                            // CONNECT stays at the head of the queue, so clearing isDealing makes
                            // the loop retry the connect about 1.5 seconds later.
                            isDealing = false;
                        }
                    });
        }
    }

    private void internalStart() {
        Logger.d("starting");
        addAction(ACTION_CONNECT);
    }

    /**
     * Starting from an empty queue this gives [DISCONNECT, CONNECT], so the loop finishes the
     * disconnect before it reconnects.
     */
    private void internalRestart() {
        Logger.d("restarting");
        internalStop();
        internalStart();
    }

    public void restart() {
        internalRestart();
    }

    public void start() {
        internalStart();
    }

    public void stop() {
        internalStop();
    }

    public boolean isChannelAvailable() {
        return true;
    }

    /**
     * Watchdog on the main looper: each message replaces the pending timer with one due in 60
     * seconds, so a restart fires only after a full minute with no message. It is armed only once
     * a message has arrived, and a connection loss or a reset cancels it.
     */
    class MqttConnectionMonitor {
        Handler handler = new Handler(Looper.getMainLooper());

        void onMessage() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, 60000);
        }

        void onConnectionLost() {
            handler.removeCallbacksAndMessages(null);
        }
        void reset(){
            handler.removeCallbacksAndMessages(null);
        }
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d("no ping, restart");
                ConnectionLogHelper.sendReconnectReason("ping超时断开");
                getInstance().internalRestart();
            }
        };
    }
    
    /**
     * Variant whose onMessage and onConnectionLost do nothing, so its timer is never armed; reset
     * still clears the handler.
     */
    class FakeMqttConnectionMonitor extends MqttConnectionMonitor {
        @Override
        void onMessage() {

        }

        @Override
        void onConnectionLost() {

        }
    }

    /**
     * Created together with the instance; its Handler is bound to the main looper whichever thread
     * builds it.
     */
    private MqttConnectionMonitor connectionMonitor = new MqttConnectionMonitor();
}
