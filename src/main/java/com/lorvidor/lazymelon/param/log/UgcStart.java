package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcStart implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcStart(EMConstant.UgcStartSource source, int categoryId, String extra) {
        try {
            body.put("source", source.toString());
            body.put("category_id", categoryId);
            body.put("extra", extra);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_start";
    }
}
