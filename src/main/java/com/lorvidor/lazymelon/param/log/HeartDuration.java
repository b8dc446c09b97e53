package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartDuration implements LogEvent {
    private JSONObject body = new JSONObject();

    public HeartDuration(int duration) {
        try {
            body.put("duration", duration);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "heart_duration";
    }
}
