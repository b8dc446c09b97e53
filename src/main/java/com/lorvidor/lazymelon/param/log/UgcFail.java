package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcFail implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcFail(int categoryId) {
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
        return "ugc_fail";
    }
}
