package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

/**
 * A log event a web page sends as it is: its type and its body.
 */
public class H5BaseLog implements LogEvent {
    private final String eventType;
    private final JSONObject body;

    public H5BaseLog(String eventType, JSONObject body) {
        this.eventType = eventType;
        this.body = body;
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
