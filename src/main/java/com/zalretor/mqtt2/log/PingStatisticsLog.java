package com.zalretor.mqtt2.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/** Pings sent and pongs received over one statistics window. */
public class PingStatisticsLog implements LogEvent {
    private final JSONObject body = new JSONObject();

    public PingStatisticsLog(long startTime, long endTime, int pingSent, int pongReceived) {
        try {
            body.put("start_time", startTime);
            body.put("end_time", endTime);
            body.put("ping_sent", pingSent);
            body.put("pong_received", pongReceived);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "mqtt_ping_statistics";
    }
}
