package com.zalretor.mqtt.log;

import com.lorvidor.lazymelon.log.LogReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the MQTT channel's connection troubles.
 */
public class MQTTLog {

    public static void sendMQTTReConnectReason(String reason) {
        send("mqtt_reconnect", reason);
    }

    public static void sendMQTTDisconnectReason(String reason) {
        send("mqtt_disconnect", reason);
    }

    public static void sendMQTTConnectFailed(String reason) {
        send("mqtt_connect_failed", reason);
    }

    private static void send(String event, String reason) {
        Map<String, Object> args = new HashMap<>();
        args.put("reason", reason);
        LogReporter.getInstance().reportEvent(event, "", args);
    }
}
