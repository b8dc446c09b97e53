package com.zalretor.mqtt2.log;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports why the MQTT connection failed, was dropped or is being re-made. */
public class ConnectionLogHelper {
    public static void sendConnectFailed(String reason) {
        send("mqtt_connect_failed", reason);
    }

    public static void sendReconnectReason(String reason) {
        send("mqtt_reconnect", reason);
    }

    public static void sendDisconnectReason(String reason) {
        send("mqtt_disconnect", reason);
    }

    private static void send(final String type, String reason) {
        final JSONObject body = new JSONObject();
        try {
            body.put("reason", reason);
        } catch (JSONException e) {
        }
        EventDispatcher.getInstance().dispatch(new LogEvent() {
            @Override
            public JSONObject getEventBody() {
                return body;
            }

            @Override
            public String getEventType() {
                return type;
            }
        });
    }
}
