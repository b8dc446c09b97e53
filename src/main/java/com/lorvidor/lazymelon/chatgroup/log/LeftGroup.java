package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

/** The "left_group" event of the chat group, its fields put into the body as its caller passes them. */
public class LeftGroup implements LogEvent {
    protected JSONObject body = new JSONObject();

    public LeftGroup(EMConstant.LeftGroupSource source, String group_id, long duration, String session_id, String impr_id) {
        try {
            body.put("source", source.toString());
            body.put("group_id", group_id);
            body.put("duration", duration);
            body.put("session_id", session_id);
            body.put("impr_id", impr_id);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "left_group";
    }
}
