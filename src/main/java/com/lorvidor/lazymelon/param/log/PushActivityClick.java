package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivityClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushActivityClick(String url, String pushId, EMConstant.PushFrom from) {
        try {
            body.put("url", url);
            body.put("push_id", pushId);
            body.put("from", from.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_activity_click";
    }
}
