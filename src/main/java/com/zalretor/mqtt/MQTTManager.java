/*
 * Keeps one MQTT connection for the app behind a singleton whose connect and disconnect requests
 * are serialized through an action queue. The force methods only enqueue; one background thread
 * checks the queue every 1.5 s and runs the head action, and isDealing blocks further work until
 * that action's async result either pops it on success or just clears isDealing so it is retried.
 * Connecting fetches credentials from the server, then initializes, connects, subscribes and
 * prepares the client; incoming messages are parsed and dispatched to callbacks registered per
 * tag. Each message re-arms a 20 s handler timer whose expiry queues a disconnect followed by a
 * connect.
 */
package com.zalretor.mqtt;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.mqtt.log.MQTTLog;
import com.zalretor.mqtt.service.define.MessageHandler;
import com.zalretor.mqtt.service.section.Auth;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.MQTTClient;
import com.zalretor.mqtt.service.section.MQTTMessage;
import com.zalretor.mqtt.service.section.MQTTReq;
import com.zalretor.mqtt.service.section.RoomResponse;
import com.zalretor.mqtt.service.section.UHMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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

public class MQTTManager {

    /**
     * Created with the singleton, so it binds to the Looper of the thread that first calls
     * getInstance; that thread must have one. It runs the 20 s message timeout.
     */
    private Handler handler = new Handler();

    /**
     * Holds the Rx subscriptions for connect and disconnect. dispose() nulls it so the next add
     * builds a new container, since a disposed CompositeDisposable would immediately dispose
     * anything added later.
     */
    private CompositeDisposable mCompositeDisposable;

    private MQTTClient mqttClient;

    /**
     * Callbacks per message tag; the lists are CopyOnWriteArrayList so recvMsg can iterate while
     * callbacks are registered or removed.
     */
    private ConcurrentHashMap<String, List<MQTTCallBack>> callBackConcurrentHashMap = new ConcurrentHashMap<>();

    private Gson gson = new Gson();

    /**
     * Set only by the constructor; the action loop runs while it is true.
     */
    private volatile boolean mRunning = false;

    private ExecutorService singleExecutorService;

    private final int ACTION_CONNECT = 1;
    private final int ACTION_DISCONNECT = 2;

    /**
     * Pending ACTION_CONNECT and ACTION_DISCONNECT values; the head stays in the queue while it is
     * processed and is removed by popQueue.
     */
    private final ConcurrentLinkedQueue<Integer> queue = new ConcurrentLinkedQueue<>();

    /**
     * True from when the loop starts an action until its result arrives; written by the worker
     * thread and by Rx callback threads, hence volatile.
     */
    private volatile boolean isDealing = false;

    private boolean hasStarted = false;

    private final Set<Object> rejectStopElem = new HashSet<>();

    public void registerStopElement(Object object) {
        rejectStopElem.add(object);
    }

    public void unregisterStopElement(Object object) {
        if (rejectStopElem.contains(object)) {
            rejectStopElem.remove(object);
        }
    }

    private static final class Holder {

        private static MQTTManager instance = new MQTTManager();
    }

    /**
     * Keeps the queue short and free of duplicates: empty means add; a head equal to the action
     * means clear and add; otherwise add only if absent. Example: [CONNECT] plus DISCONNECT gives
     * [CONNECT, DISCONNECT], then plus CONNECT gives [CONNECT]. It locks on the singleton, the
     * same monitor popQueue uses.
     */
    private void addAction(int action) {
        synchronized (Holder.instance) {
            if (queue.isEmpty()) {
                queue.add(action);
            } else {
                if (queue.peek() == action) {
                    queue.clear();
                    queue.add(action);
                } else {
                    if (!queue.contains(action)) {
                        queue.add(action);
                    }
                }
            }
        }

        V8Log.logError("MQTT处理", "addAction:" + new Gson().toJson(queue));
    }

    public void unregisterMsgCallBack(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        callBackConcurrentHashMap.remove(tag);
    }

    /**
     * Removes a single callback but keeps the tag's list, even when it becomes empty.
     */
    public void unregisterMsgCallBack(String tag, MQTTCallBack mqttCallBack) {
        if (TextUtils.isEmpty(tag)) return;
        if (callBackConcurrentHashMap.get(tag) == null) {
            return;
        }
        callBackConcurrentHashMap.get(tag).remove(mqttCallBack);
    }

    /**
     * Ignores empty tags and a second registration of the same callback under one tag.
     */
    public void registerMsgCallBack(String tag, MQTTCallBack mqttCallBack) {
        if (TextUtils.isEmpty(tag)) return;

        if (!callBackConcurrentHashMap.containsKey(tag)) {
            callBackConcurrentHashMap.put(tag, new CopyOnWriteArrayList<MQTTCallBack>());
        }

        if (callBackConcurrentHashMap.get(tag).contains(mqttCallBack)) {
            return;
        }

        V8Log.logError("mqtt1 注册前", tag
                , new Gson().toJson(callBackConcurrentHashMap.get(tag).size()));

        callBackConcurrentHashMap.get(tag).add(mqttCallBack);
        V8Log.logError("mqtt1 注册后", tag,
                new Gson().toJson(callBackConcurrentHashMap.get(tag).size()));
    }

    /**
     * Synchronized on the same monitor as dispose so an add cannot land in a container that is
     * being disposed.
     */
    private synchronized void addDisposable(Disposable subscribe) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscribe);
    }

    private synchronized void dispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    /**
     * Cancels the pending message timeout, along with anything else posted to the handler, and all
     * subscriptions.
     */
    private void clear() {
        handler.removeCallbacksAndMessages(null);
        dispose();
    }

    public static MQTTManager getInstance() {
        return Holder.instance;
    }

    @Deprecated
    public void start() {
    }

    @Deprecated
    public void stop() {
    }

    @Deprecated
    public void restart() {

    }

    /**
     * Holder's static initializer runs on the first getInstance call, so the worker thread is
     * started lazily and only once.
     */
    private MQTTManager() {
        mRunning = true;
        singleExecutorService = Executors.newSingleThreadExecutor();
        singleExecutorService.execute(actionRunnable);
    }

    /**
     * Each pass sleeps 1.5 s first, so a queued action starts up to about 1.5 s later. peek rather
     * than poll keeps the action at the head; on failure it stays there and is retried once
     * isDealing is cleared.
     */
    private Runnable actionRunnable = new Runnable() {
        @Override
        public void run() {

            while (mRunning) {
                V8Log.logError("MQTT处理", "running:" + mRunning);
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isDealing || queue.isEmpty()) {
                    continue;
                } else {
                    isDealing = true;
                }

                Integer poll = queue.peek();
                if (poll == null) {
                    isDealing = false;
                    continue;
                }
                switch (poll) {
                    case ACTION_CONNECT:
                        Holder.instance.openMQTT();
                        break;
                    case ACTION_DISCONNECT:
                        Holder.instance.disconnectNow();
                        break;
                }

            }

        }
    };

    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * Drops null, unparseable and untagged payloads after logging; Gson returns null for an empty
     * payload. Tag "sys" is only logged; for other tags pong messages are dropped and the rest go
     * to every callback under that tag.
     */
    private void recvMsg(MQTTMessage mqttMessage) {
        if (mqttMessage == null) {
            return;
        }
        UHMessage msg;
        try {
            msg = gson.fromJson(mqttMessage.getPayload(), UHMessage.class);
        } catch (JsonParseException e) {
            V8Log.logError("invalid msg", mqttMessage.getPayload());
            return;
        }
        if (msg == null) {
            V8Log.logError("empty msg", mqttMessage.getPayload());
            return;
        }
        if (TextUtils.isEmpty(msg.getTag())) {
            V8Log.logError("tag 为空", msg);
            return;
        }
        if (TextUtils.equals(msg.getTag(), "sys")) {
            if (msg.isPong()) {
                V8Log.logError("信息pong", msg);
            } else {
                V8Log.logError("信息ping", msg);
            }
        } else {
            if (msg.isPong()) {
                V8Log.logError("信息pong", msg);
                return;
            }

            V8Log.logError("recvMsg", mqttMessage.getPayload());
            List<MQTTCallBack> mqttCallBacks = callBackConcurrentHashMap.get(msg.getTag());
            if (mqttCallBacks != null) {
                for (MQTTCallBack mqttCallBack : mqttCallBacks) {
                    if (mqttCallBack != null) mqttCallBack.receiveMsg(msg);
                }
            }
        }
    }

    private Observable<MQTTClient> fetchData() {
        // Fails fast with an error Observable when udid is empty, before any network call; the
        // handler built below is the message sink passed down to prepare.
        if (TextUtils.isEmpty(AppManger.getInstance().getM().getUdid_())) {
            return Observable.error(new Exception("获取udid出错"));
        }
        return Holder.instance.fetch(TicketManager.get().fetchToken().getToken(),
                AppManger.getInstance().getM().getUdid_(),
                new MessageHandler<MQTTMessage>() {
                    @Override
                    public void handleMessage(MQTTMessage mqttMessage) {
                        Holder.instance.recvMsg(mqttMessage);
                        // Every incoming message, sys pings included, restarts the 20 s timeout,
                        // so a restart happens only after 20 s with no messages.
                        Holder.instance.handler.removeCallbacksAndMessages(null);
                        Holder.instance.handler.postDelayed(runnable, 20000);
                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        // The timeout is cancelled either way; a reconnect is queued only when a
                        // cause is given, so a null cause leaves the connection down until
                        // forceStart or forceRestart is called.
                        Holder.instance.handler.removeCallbacksAndMessages(null);
                        if (cause != null) {
                            V8Log.logError("MQTT处理", "长连接意外断开" + cause.getMessage());
                            MQTTLog.sendMQTTReConnectReason("MQTT连接断开:" + cause.getMessage());
                            MQTTLog.sendMQTTDisconnectReason(cause.getMessage());
                            V8Log.logError("connectionLost", cause.getMessage());
                            Holder.instance.internalStart();
                        }
                    }

                    @Override
                    public void deliveryComplete(Object token) {

                    }
                }).map(new Function<MQTTClient, MQTTClient>() {
            @Override
            public MQTTClient apply(MQTTClient mqttClient) throws Exception {
                // Stores the client on the singleton so isConnected and disconnectNow see it.
                Holder.instance.mqttClient = mqttClient;
                return mqttClient;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getInstance().addDisposable(disposable);
                    }
                });
    }

    /**
     * Runs after 20 s without messages and queues a disconnect, then a connect.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            V8Log.logError("MQTT处理", "因为没收到ping 断开长连接");
            MQTTLog.sendMQTTReConnectReason("ping超时断开");
            Holder.instance.internalRestart();
        }
    };

    /**
     * Posts token, udid and platform as JSON to the auth endpoint and copies the returned address,
     * client id, credentials and topics into a RoomResponse. If rsp.data is null the map throws
     * NullPointerException, which reaches openMQTT's error consumer.
     */
    private Observable<RoomResponse> getRoomResponse(String token, String udid) {
        V8Log.logError("token parameter", token + "   " + udid);
        JSONObject object = new JSONObject();
        try {
            object.put("token", token);
            object.put("udid", udid);
            object.put("platform", "sys");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Speedy.get().appendObservalApi(MQTTReq.class)
                .auth(object.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<RealRsp<Auth>, RoomResponse>() {
                    @Override
                    public RoomResponse apply(RealRsp<Auth> rsp) throws Exception {
                        Auth authData = rsp.data;
                        RoomResponse response = new RoomResponse();
                        response.setMqtt_addr(authData.addr);
                        response.setClientID(authData.cid);
                        response.setPassword(authData.password);
                        response.setUsername(authData.username);
                        response.setSub_chan(authData.topic);
                        response.setPub_chan(authData.sendTopic);
                        return response;
                    }
                });
    }

    /**
     * Reuses an existing client, so a reconnect keeps the same object.
     */
    private Observable<MQTTClient> getMqttClient() {
        if (mqttClient == null) {
            mqttClient = new MQTTClient();
        }
        return Observable.just(mqttClient);
    }

    private Observable<RoomResponse> unsubscribe(RoomResponse response) {
        if (mqttClient == null || (!mqttClient.isConnected()) || response == null) {
            return Observable.just(response);
        }
        return mqttClient.dispose(response);
    }

    /**
     * Skips init and connect when the client is already connected and passes the response through;
     * mqttClient must already exist, which the step before it in fetch ensures.
     */
    private Observable<RoomResponse> connect(RoomResponse response) {
        if (!mqttClient.isConnected()) {
            return mqttClient.init(response).flatMap(new Function<RoomResponse, ObservableSource<RoomResponse>>() {
                @Override
                public ObservableSource<RoomResponse> apply(RoomResponse response) throws Exception {
                    return mqttClient.connect(response);
                }
            });
        }
        return Observable.just(response);
    }

    /**
     * Runs the steps in order: credentials, client creation, connect, subscribe, prepare with the
     * message handler, then emits the client. The order matters because mqttClient is created in
     * the second step and used by every later one.
     */
    private Observable<MQTTClient> fetch(String token, String udid, final MessageHandler<MQTTMessage> messageHandler) {
        return getRoomResponse(token, udid)
                .flatMap(new Function<RoomResponse, Observable<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse response) throws Exception {
                        getMqttClient();
                        return Observable.just(response);
                    }
                })
                .flatMap(new Function<RoomResponse, Observable<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse response) throws Exception {
                        return connect(response);
                    }
                })
                .flatMap(new Function<RoomResponse, ObservableSource<RoomResponse>>() {
                    @Override
                    public Observable<RoomResponse> apply(RoomResponse response) throws Exception {
                        return mqttClient.subscribe(response);
                    }
                })
                .flatMap(new Function<RoomResponse, ObservableSource<RoomResponse>>() {
                    @Override
                    public ObservableSource<RoomResponse> apply(RoomResponse response) throws Exception {
                        return mqttClient.prepare(response, response, response, messageHandler);
                    }
                })
                .flatMap(new Function<RoomResponse, Observable<MQTTClient>>() {
                    @Override
                    public Observable<MQTTClient> apply(RoomResponse response) throws Exception {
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
        addAction(ACTION_DISCONNECT);
    }

    /**
     * Disposes pending subscriptions first, so an in-flight connect chain cannot complete during
     * the disconnect. When connected it disconnects asynchronously: success clears timers and pops
     * ACTION_DISCONNECT, while failure clears but only resets isDealing, so the loop retries. When
     * not connected it counts as done at once.
     */
    private synchronized void disconnectNow() {
        synchronized (Holder.instance) {
            dispose();
            if (mqttClient != null && mqttClient.isConnected()) {
                V8Log.logError("MQTT处理", "mqtt连着的");
                mqttClient.disconnect()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getInstance().addDisposable(disposable);
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean connect) throws Exception {
                                getInstance().clear();
                                V8Log.logError("MQTT处理", "退出时长连接断开成功");
                                popQueue(ACTION_DISCONNECT);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getInstance().clear();
                                V8Log.logError("MQTT处理", "退出时长连接断开失败");
                                isDealing = false;
                            }
                        });
            } else {
                V8Log.logError("MQTT处理", "mqtt没连着的");
                getInstance().clear();
                popQueue(ACTION_DISCONNECT);
            }
        }

        V8Log.logError("MQTT处理", "end disconnectNow");
    }

    /**
     * Removes the head only if it matches the finished type; if addAction changed the queue
     * meanwhile, the new head stays and runs next. isDealing is cleared on every path so the loop
     * continues.
     */
    private void popQueue(int type) {
        synchronized (Holder.instance) {
            if (queue.isEmpty()) {
                isDealing = false;
                return;
            }
            if (type == queue.peek()) {
                queue.poll();
            }
            isDealing = false;
        }
        V8Log.logError("MQTT处理", "popQueue:" + new Gson().toJson(queue));
    }

    /**
     * Disposes old subscriptions, then starts fetchData. Success pops ACTION_CONNECT; an error
     * leaves it at the head and clears isDealing, so the connect is retried on later passes about
     * every 1.5 s and any action behind it waits.
     */
    private synchronized void openMQTT() {
        synchronized (Holder.instance) {
            V8Log.logError("MQTT处理", "尝试连接中");
            dispose();
            fetchData()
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
                            V8Log.logError("mqtt connect success", "");
                            V8Log.logError("MQTT处理", "长连接连接成功");
                            popQueue(ACTION_CONNECT);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String error = "";
                            if (throwable != null) {
                                error = throwable.getMessage();
                            }

                            V8Log.logError("mqtt connect error", "   " + error);
                            MQTTLog.sendMQTTConnectFailed(error);
                            MQTTLog.sendMQTTReConnectReason("MQTT连接失败:" + error);
                            V8Log.logError("MQTT处理", "长连接连接失败，再次尝试");
                            isDealing = false;
                        }
                    });
        }

        V8Log.logError("MQTT处理", "end openMQTTWithSubscribe");

    }

    private void internalStart() {
        addAction(ACTION_CONNECT);
    }

    /**
     * On an empty queue this yields [DISCONNECT, CONNECT]; if CONNECT is already at the head,
     * DISCONNECT is appended and the following CONNECT clears the queue back to [CONNECT].
     */
    private void internalRestart() {
        internalStop();
        internalStart();
    }

    /**
     * The public entry points only enqueue and return at once; the work happens on the action
     * thread.
     */
    public void forceRestart() {
        internalRestart();
    }

    public void forceStart() {
        internalStart();
    }

    public void forceStop() {
        internalStop();
    }

    public boolean isChannelAvailable() {
        return true;
    }

}
