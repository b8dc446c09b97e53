package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class PushClickEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushClickEvent(String payload) {
        try {
            body.put("payload", payload);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_click";
    }
}
