package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCategoryClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushCategoryClick(String categoryId, String pushId, EMConstant.PushFrom from) {
        try {
            body.put("category_id", categoryId);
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
        return "push_category_click";
    }
}
