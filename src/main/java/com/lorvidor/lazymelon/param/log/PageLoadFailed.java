package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadFailed implements LogEvent {
    private JSONObject body = new JSONObject();

    public PageLoadFailed(EMConstant.PageLoadSource source, double cost, String reason) {
        try {
            body.put("source", source.toString());
            body.put("cost", cost);
            body.put("reason", reason);
        } catch (JSONException e) {
        }
    }

    public PageLoadFailed(EMConstant.PageLoadSource source, int categoryId, double cost, String reason) {
        try {
            body.put("source", source.toString());
            body.put("category_id", categoryId);
            body.put("cost", cost);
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
        return "page_load_failed";
    }
}
