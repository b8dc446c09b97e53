package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_audio_play" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupAudioPlay implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupAudioPlay(String type, String group_id, String from_uid, String message_id, String session_id, String impr_id) {
        try {
            body.put("type", type);
            body.put("group_id", group_id);
            body.put("from_uid", from_uid);
            body.put("message_id", message_id);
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
        return "group_audio_play";
    }
}
