package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceive implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushReceive(String pageId, String hotId, Long vid, Long cid, String pushId, int categoryId, String pushType, String objId, String from) {
        try {
            body.put("page_id", pageId);
            body.put("hot_id", hotId);
            body.put("vid", vid);
            body.put("cid", cid);
            body.put("push_id", pushId);
            body.put("category_id", categoryId);
            body.put("push_type", pushType);
            body.put("obj_id", objId);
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
        return "push_receive";
    }
}
