package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class PushVideoError implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushVideoError(String vid, String cid, String code, String pushId, String from) {
        try {
            body.put("vid", vid);
            body.put("cid", cid);
            body.put("code", code);
            body.put("push_id", pushId);
            body.put("from", from);
        } catch (JSONException e) {
        }
    }

    public PushVideoError(String vid, String cid, String code, String pushId, String from, String desc) {
        try {
            body.put("vid", vid);
            body.put("cid", cid);
            body.put("code", code);
            body.put("push_id", pushId);
            body.put("from", from);
            body.put("desc", desc);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_video_error";
    }
}
