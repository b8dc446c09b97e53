package com.zalretor.mqtt2.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/** The app-level ping starting or stopping. */
public class AppPingLifecycleLog implements LogEvent {
    private final JSONObject body = new JSONObject();

    private AppPingLifecycleLog(String action) {
        try {
            body.put("action", action);
        } catch (JSONException e) {
        }
    }

    public static AppPingLifecycleLog start() {
        return new AppPingLifecycleLog("start");
    }

    public static AppPingLifecycleLog stop() {
        return new AppPingLifecycleLog("stop");
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "mqtt_app_ping";
    }
}
