package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class PushShow implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushShow(String pageId, String pushType, String pushId, int categoryId, String hotId, Long vid, Long cid, String source, String from) {
        try {
            body.put("page_id", pageId);
            body.put("push_type", pushType);
            body.put("push_id", pushId);
            body.put("category_id", categoryId);
            body.put("hot_id", hotId);
            body.put("vid", vid);
            body.put("cid", cid);
            body.put("source", source);
            body.put("from", from);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_show";
    }
}
