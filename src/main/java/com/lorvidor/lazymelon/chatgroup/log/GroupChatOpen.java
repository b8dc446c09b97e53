package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_chat_open" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupChatOpen implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupChatOpen(String type) {
        try {
            body.put("type", type);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_chat_open";
    }
}
