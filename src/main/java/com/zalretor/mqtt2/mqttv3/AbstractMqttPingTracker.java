package com.zalretor.mqtt2.mqttv3;

/** Watches the keep-alive pings of a connection and tells its callback when the connection is taken as lost. */
public abstract class AbstractMqttPingTracker {
    protected final Callback callback;

    protected AbstractMqttPingTracker(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onConnectionLost();
    }
}
