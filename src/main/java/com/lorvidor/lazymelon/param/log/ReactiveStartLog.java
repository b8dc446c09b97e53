package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactiveStartLog implements LogEvent {
    private JSONObject body = new JSONObject();

    public ReactiveStartLog(String vid, String source) {
        try {
            body.put("vid", vid);
            body.put("source", source);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "reactive_start";
    }
}
