package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_send_flower" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupSendFlower implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupSendFlower(String page, String source, String group_id, String to_uid, String message_id, int message_type, String session_id, String impr_id) {
        try {
            body.put("page", page);
            body.put("source", source);
            body.put("group_id", group_id);
            body.put("to_uid", to_uid);
            body.put("message_id", message_id);
            body.put("message_type", message_type);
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
        return "group_send_flower";
    }
}
