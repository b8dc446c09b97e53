/*
 * Log event whose body holds the "up" value and whose type is a plain string field that
 * setEventType can replace later.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcShare implements LogEvent {

    private JSONObject body;
    private String EventType;

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public UgcShare(String up, String vid) {
        EventType = "";
        body = new JSONObject();
        try {
            // The second argument becomes the event type rather than a body key; only "up" goes
            // into the body.
            EventType = vid;
            body.put("up", up);
        } catch (JSONException e) {
        }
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
