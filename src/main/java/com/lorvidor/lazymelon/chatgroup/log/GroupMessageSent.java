package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_message_sent" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupMessageSent implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupMessageSent(EMConstant.GroupMessageSentSource source, String style, String group_id, int user_count, String reply_uid) {
        try {
            body.put("source", source.toString());
            body.put("style", style);
            body.put("group_id", group_id);
            body.put("user_count", user_count);
            body.put("reply_uid", reply_uid);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_message_sent";
    }
}
