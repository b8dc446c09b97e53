package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareBarClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public ShareBarClick(EMConstant.BarShareSource source, String type) {
        try {
            body.put("source", source.toString());
            body.put("type", type);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "bar_share_click";
    }
}
