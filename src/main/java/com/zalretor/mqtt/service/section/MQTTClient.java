package com.zalretor.mqtt.service.section;

import com.zalretor.mqtt.service.define.MessageHandler;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT connection of the app's channel, on Eclipse Paho: each step answers the room data it was given.
 */
public class MQTTClient {

    private MqttClient client;

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public Observable<RoomResponse> init(final RoomResponse response) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client = new MqttClient(response.getMqtt_addr(), response.getClientID(), new MemoryPersistence());
                return response;
            }
        });
    }

    public Observable<RoomResponse> connect(final RoomResponse response) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                if (response.getUsername() != null) {
                    options.setUserName(response.getUsername());
                }
                if (response.getPassword() != null) {
                    options.setPassword(response.getPassword().toCharArray());
                }
                client.connect(options);
                return response;
            }
        });
    }

    public Observable<RoomResponse> subscribe(final RoomResponse response) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client.subscribe(response.getSub_chan(), 1);
                return response;
            }
        });
    }

    /** Hands what arrives on the subscribed topic to the handler. */
    public Observable<RoomResponse> prepare(RoomResponse sub, RoomResponse pub, final RoomResponse response,
                                            final MessageHandler<MQTTMessage> handler) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        handler.connectionLost(cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        handler.handleMessage(new MQTTMessage(topic, new String(message.getPayload())));
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        handler.deliveryComplete(token);
                    }
                });
                return response;
            }
        });
    }

    public Observable<RoomResponse> dispose(final RoomResponse response) {
        return Observable.fromCallable(new Callable<RoomResponse>() {
            @Override
            public RoomResponse call() throws Exception {
                client.unsubscribe(response.getSub_chan());
                return response;
            }
        });
    }

    public Observable<Boolean> disconnect() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    client.disconnect();
                } finally {
                    client.close();
                }
                return true;
            }
        });
    }
}
