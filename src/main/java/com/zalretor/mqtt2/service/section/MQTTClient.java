package com.zalretor.mqtt2.service.section;

import com.google.gson.Gson;
import com.zalretor.mqtt2.AppPingSender;
import com.zalretor.mqtt2.service.define.MessageHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One MQTT connection (Eclipse Paho): made from the server's auth answer (broker address, client id,
 * user and password), subscribed to the client's topic, handing each message to the handler and
 * keeping itself alive with the app-level ping when the answer asks for it.
 */
public class MQTTClient {
    private final Gson gson = new Gson();
    private MqttClient client;
    private RoomResponse roomResponse;
    private MessageHandler<MQTTMessage> handler;
    private AppPingSender pingSender;

    /** Creates the Paho client for the broker and client id of the answer. */
    public Observable<RoomResponse> init(final RoomResponse roomResponse) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client = new MqttClient(roomResponse.getMqtt_addr(), roomResponse.getClientID(), new MemoryPersistence());
                MQTTClient.this.roomResponse = roomResponse;
                return roomResponse;
            }
        });
    }

    public Observable<RoomResponse> connect(final RoomResponse roomResponse) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                MqttConnectOptions options = new MqttConnectOptions();
                if (roomResponse.getUsername() != null) {
                    options.setUserName(roomResponse.getUsername());
                }
                if (roomResponse.getPassword() != null) {
                    options.setPassword(roomResponse.getPassword().toCharArray());
                }
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        stopPing();
                        if (handler != null) {
                            handler.connectionLost(cause);
                        }
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        if (pingSender != null) {
                            pingSender.handleMessage(message);
                        }
                        if (handler != null) {
                            handler.handleMessage(new MQTTMessage(topic, new String(message.getPayload())));
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        if (handler != null) {
                            handler.deliveryComplete(token);
                        }
                    }
                });
                client.connect(options);
                return roomResponse;
            }
        });
    }

    public Observable<RoomResponse> subscribe(final RoomResponse roomResponse) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                if (roomResponse.getSub_chan() == null || roomResponse.getSub_chan().isEmpty()) {
                    throw new Exception("subscribe failed");
                }
                client.subscribe(roomResponse.getSub_chan(), 1);
                return roomResponse;
            }
        });
    }

    /**
     * Takes the message handler, and starts the app-level ping at the answer's interval when its
     * ping strategy asks for it (a positive strategy); the connection's own keep-alive serves otherwise.
     */
    public Observable<RoomResponse> prepare(RoomResponse auth, RoomResponse connect, final RoomResponse ping,
                                            final MessageHandler<MQTTMessage> messageHandler) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() {
                handler = messageHandler;
                if (ping.getPingStrategy() > 0 && ping.getPingInterval() > 0) {
                    stopPing();
                    pingSender = new AppPingSender(MQTTClient.this);
                    pingSender.start(ping.getPingInterval());
                }
                return ping;
            }
        });
    }

    /** Leaves the topic of the answer. */
    public Observable<RoomResponse> dispose(final RoomResponse roomResponse) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client.unsubscribe(roomResponse.getSub_chan());
                return roomResponse;
            }
        });
    }

    public Observable<Boolean> disconnect() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                stopPing();
                try {
                    client.disconnect();
                } finally {
                    client.close();
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Sends the message as JSON; false when the connection is not up. */
    public boolean publish(String topic, UHMessage payload) {
        if (!isConnected()) {
            return false;
        }
        try {
            client.publish(topic, gson.toJson(payload).getBytes(), 1, false);
            return true;
        } catch (MqttException e) {
            return false;
        }
    }

    /** Taken as lost (the pings went unanswered): drops the connection and tells the handler. */
    public void connectionLost() {
        stopPing();
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.connectionLost(new Exception("ping timeout"));
        }
    }

    private void stopPing() {
        if (pingSender != null) {
            pingSender.stop();
            pingSender = null;
        }
    }
}
