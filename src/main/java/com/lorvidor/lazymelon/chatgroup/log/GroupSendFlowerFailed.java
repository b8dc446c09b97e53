package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_send_flower_failed" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupSendFlowerFailed implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupSendFlowerFailed(String page, int reason) {
        try {
            body.put("page", page);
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
        return "group_send_flower_failed";
    }
}
