package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_chat" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupChat implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupChat(String source, String group_id, String is_login, String session_id, String impr_id, Map<String, String> params) {
        try {
            body.put("source", source);
            body.put("group_id", group_id);
            body.put("is_login", is_login);
            body.put("session_id", session_id);
            body.put("impr_id", impr_id);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_chat";
    }
}
