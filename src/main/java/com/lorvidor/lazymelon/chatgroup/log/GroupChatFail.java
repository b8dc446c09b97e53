package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_chat_fail" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupChatFail implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupChatFail(String source, String group_id, int user_count, int duration, String is_login, String reason) {
        try {
            body.put("source", source);
            body.put("group_id", group_id);
            body.put("user_count", user_count);
            body.put("duration", duration);
            body.put("is_login", is_login);
            body.put("reason", reason);
        } catch (JSONException e) {
        }
    }

    public GroupChatFail(String source, String group_id, int user_count, int duration, String reason) {
        try {
            body.put("source", source);
            body.put("group_id", group_id);
            body.put("user_count", user_count);
            body.put("duration", duration);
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
        return "group_chat_fail";
    }
}
