package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_message_sent_success" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupMessageSentSuccess implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupMessageSentSuccess(EMConstant.GroupMessageSentSuccessSource source, String style, String group_id, String from_uid, String reply_uid, int duration, String session_id, String impr_id, String lyric_id) {
        try {
            body.put("source", source.toString());
            body.put("style", style);
            body.put("group_id", group_id);
            body.put("from_uid", from_uid);
            body.put("reply_uid", reply_uid);
            body.put("duration", duration);
            body.put("session_id", session_id);
            body.put("impr_id", impr_id);
            body.put("lyric_id", lyric_id);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_message_sent_success";
    }
}
