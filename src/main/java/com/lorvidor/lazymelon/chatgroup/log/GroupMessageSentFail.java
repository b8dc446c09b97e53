package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_message_sent_fail" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupMessageSentFail implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupMessageSentFail(EMConstant.GroupMessageSentFailSource source, String style, String group_id, String reason) {
        try {
            body.put("source", source.toString());
            body.put("style", style);
            body.put("group_id", group_id);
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
        return "group_message_sent_fail";
    }
}
