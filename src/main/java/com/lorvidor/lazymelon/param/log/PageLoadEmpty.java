package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadEmpty implements LogEvent {
    private JSONObject body = new JSONObject();

    public PageLoadEmpty(EMConstant.PageLoadSource source, double cost) {
        try {
            body.put("source", source.toString());
            body.put("cost", cost);
        } catch (JSONException e) {
        }
    }

    public PageLoadEmpty(EMConstant.PageLoadSource source, int categoryId, double cost) {
        try {
            body.put("source", source.toString());
            body.put("category_id", categoryId);
            body.put("cost", cost);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "page_load_empty";
    }
}
