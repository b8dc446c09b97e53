/*
 * Connects to an MQTT broker through Paho's Android client and passes incoming broker events on to
 * registered listeners. init builds one lazy Single chain: it creates a client for the room's
 * broker address, connects it, subscribes to the room's sub channel, and only then stores the room
 * and client on this instance and installs the event callback, emitting true. Until that chain
 * succeeds both fields stay null, so sendMessage needs init to have completed and destroy checks
 * roomResponse first. After an automatic reconnect the callback subscribes to the same channel
 * again. Lost connections, arrived messages and delivery tokens go to each listener in
 * registration order.
 */
package com.zalretor.android.lib.jarvis.message.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zalretor.android.lib.jarvis.MainApplication;
import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.message.MessageClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTClient implements MessageClient {

    /**
     * Assigned only in init's last step, together with roomResponse.
     */
    MqttAndroidClient mqttAndroidClient;
    /**
     * Non-null only once connect and subscribe have both succeeded, so destroy uses it to tell
     * whether a client exists.
     */
    private RoomResponse roomResponse;
    /**
     * add does no duplicate check, so a listener registered twice is called twice, and each remove
     * drops only one occurrence.
     */
    private final ArrayList<MessageClientCallback> mEventHandlerList = new ArrayList<>();

    @Override
    public Single<Boolean> init(final RoomResponse roomResponse, final String clientId) {
        // Single.create is cold: nothing runs until the caller subscribes, and each subscription
        // builds a new client. No scheduler is set, so the work runs on the subscribing thread.
        return Single.create(new SingleOnSubscribe<MqttAndroidClient>() {
            @Override
            public void subscribe(SingleEmitter<MqttAndroidClient> emitter) throws Exception {
                String serverUri = roomResponse.getMqtt_addr();
                emitter.onSuccess(new MqttAndroidClient(MainApplication.getApp(), serverUri, clientId));
            }
        }).flatMap(new Function<MqttAndroidClient, SingleSource<MqttAndroidClient>>() {
            @Override
            public SingleSource<MqttAndroidClient> apply(MqttAndroidClient androidClient) throws Exception {
                return connect(androidClient, roomResponse);
            }
        }).flatMap(new Function<MqttAndroidClient, SingleSource<? extends MqttAndroidClient>>() {
            @Override
            public SingleSource<? extends MqttAndroidClient> apply(MqttAndroidClient androidClient) throws Exception {
                return subscribeTopic(androidClient, roomResponse);
            }
        }).map(new Function<MqttAndroidClient, Boolean>() {
            @Override
            public Boolean apply(MqttAndroidClient mqttAndroidClient) throws Exception {
                MQTTClient.this.roomResponse = roomResponse;
                MQTTClient.this.mqttAndroidClient = mqttAndroidClient;
                // Set after connecting, so this callback does not see the first connectComplete.
                // Its connectComplete only acts when reconnect is true.
                MQTTClient.this.mqttAndroidClient.setCallback(new _MqttCallbackExtended());
                return true;
            }
        });
    }

    /**
     * Returns the client unchanged if it is already connected. Otherwise it connects with getBt as
     * user name and getTb as password. If getTb is null, toCharArray throws inside subscribe, and
     * RxJava routes that to onError.
     */
    private Single<MqttAndroidClient> connect(final MqttAndroidClient androidClient, final RoomResponse roomResponse) throws MqttException {
        return Single.create(new SingleOnSubscribe<MqttAndroidClient>() {
            @Override
            public void subscribe(final SingleEmitter<MqttAndroidClient> emitter) throws Exception {
                if (androidClient.isConnected()) {
                    emitter.onSuccess(androidClient);
                } else {
                    String name = roomResponse.getBt();
                    String pwd = roomResponse.getTb();
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setUserName(name);
                    options.setPassword(pwd.toCharArray());
                    // Automatic reconnect and a non-clean session let the broker keep this
                    // client's session across drops. The later connectComplete(reconnect=true)
                    // then subscribes again.
                    options.setAutomaticReconnect(true);
                    options.setCleanSession(false);
                    options.setConnectionTimeout(10);
                    // Asynchronous: the emitter completes from the listener, not from this call.
                    androidClient.connect(options, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            //We are connected
                            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                            disconnectedBufferOptions.setBufferEnabled(true);
                            disconnectedBufferOptions.setBufferSize(100);
                            disconnectedBufferOptions.setPersistBuffer(false);
                            disconnectedBufferOptions.setDeleteOldestMessages(false);
                            androidClient.setBufferOpts(disconnectedBufferOptions);
                            emitter.onSuccess(androidClient);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            //Something went wrong
                            emitter.onError(exception);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Unsubscribe comes before disconnect. If either throws, the exception is only printed,
        // and unregisterResources still runs.
        if (roomResponse != null) {
            try {
                mqttAndroidClient.unsubscribe(roomResponse.getSub_chan());
                mqttAndroidClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mqttAndroidClient.unregisterResources();
        }
    }

    /**
     * Fails at once when there is no room or its sub channel is empty. Otherwise it subscribes at
     * QoS 0. A broker-side failure is replaced by the same generic "subscribe failed" error, so
     * the original cause is lost.
     */
    private Single<MqttAndroidClient> subscribeTopic(final MqttAndroidClient androidClient, final RoomResponse roomResponse) {
        return Single.create(new SingleOnSubscribe<MqttAndroidClient>() {
            @Override
            public void subscribe(final SingleEmitter<MqttAndroidClient> emitter) throws Exception {
                if (roomResponse == null || TextUtils.isEmpty(roomResponse.getSub_chan())) {
                    emitter.onError(new Throwable("subscribe failed"));
                } else {
                    androidClient.subscribe(roomResponse.getSub_chan(), 0, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e("jarvis msg","subscribe success");
                            emitter.onSuccess(androidClient);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            emitter.onError(new Throwable("subscribe failed"));
                        }
                    });
                }
            }
        });
    }


    /**
     * Encodes the text with the platform default charset, the same charset messageArrived uses to
     * decode. An MqttException from publish is printed and rethrown as IllegalStateException.
     */
    public void sendMessage(String message, String pubTopic) throws Exception {
        String payload = message;
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(payload.getBytes());
        try {
            mqttAndroidClient.publish(pubTopic, mqttMessage);
        } catch (MqttException e) {
            e.printStackTrace();
            throw new IllegalStateException("mqtt init failed");
        }
    }


    @Override
    public void registerCallback(MessageClientCallback callback) {
        mEventHandlerList.add(callback);
    }

    @Override
    public void unregisterCallback(MessageClientCallback callback) {
        mEventHandlerList.remove(callback);
    }

    /**
     * Installed on the client by init. It runs Paho's connection events and passes each one on to
     * mEventHandlerList.
     */
    private class _MqttCallbackExtended implements MqttCallbackExtended {

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // The re-subscribe result is ignored: success and error handlers are both empty, so a
            // failed re-subscribe leaves the client connected but not subscribed.
            if (reconnect) {
                subscribeTopic(mqttAndroidClient, roomResponse)
                        .observeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<MqttAndroidClient>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(MqttAndroidClient androidClient) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Logs the full stack trace, then notifies each listener with the same cause.
            Log.e("jarvis msg", Log.getStackTraceString(cause));
            for (MessageClientCallback listener : mEventHandlerList) {
                listener.connectionLost(cause);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Each listener gets a new String decoded from the same payload bytes.
            final byte[] bytes = message.getPayload();
            for (MessageClientCallback listener : mEventHandlerList) {
                listener.messageArrived(topic, new String(bytes));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            for (MessageClientCallback listener : mEventHandlerList) {
                listener.deliveryComplete(token);
            }
        }
    }
}
