package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_chat_click" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupChatClick implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupChatClick(String type, RoomInfo.GroupListBean item, int position, String impr_id) {
        try {
            body.put("type", type);
            body.put("item_type", item.getItem_type());
            if (item.getItem_info() != null) {
                body.put("group_id", item.getItem_info().getGroup_id());
            }
            body.put("position", position);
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
        return "group_chat_click";
    }
}
