package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeleRequestSuccess implements LogEvent {
    private JSONObject body = new JSONObject();

    public SeeleRequestSuccess(int count) {
        try {
            body.put("count", count);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "seele_request_success";
    }
}
