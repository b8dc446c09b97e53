package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_chat_request" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupChatRequest implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupChatRequest(String stage) {
        try {
            body.put("stage", stage);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_chat_request";
    }
}
