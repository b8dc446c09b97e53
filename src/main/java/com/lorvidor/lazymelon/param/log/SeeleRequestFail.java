package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeleRequestFail implements LogEvent {
    private JSONObject body = new JSONObject();

    public SeeleRequestFail(String reason) {
        try {
            body.put("reason", reason);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "seele_request_fail";
    }
}
