package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcSend implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcSend(int categoryId) {
        try {
            body.put("category_id", categoryId);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_send";
    }
}
