package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class LightBarPageClickEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public LightBarPageClickEvent(EMConstant.LightFeedSource source, int categoryId) {
        try {
            body.put("source", source.toString());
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
        return "light_bar_page_click";
    }
}
