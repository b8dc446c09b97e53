/*
 * Log event with an empty body whose type is taken from the constructor argument and can be
 * changed with setEventType.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class UgcShareResult implements LogEvent {

    private JSONObject body;
    private String EventType;

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public UgcShareResult(String eventType) {
        EventType = "";
        body = new JSONObject();
        // A null argument leaves the type null, since it overwrites the empty-string default.
        EventType = eventType;
    }

    @Override
    public String getEventType() {
        return EventType;
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
