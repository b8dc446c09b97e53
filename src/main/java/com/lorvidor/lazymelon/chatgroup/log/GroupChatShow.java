package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event "group_chat_show" of the chat groups.
 */
public class GroupChatShow implements LogEvent {
  private final JSONObject body = new JSONObject();

  public GroupChatShow(String type, RoomInfo.GroupListBean bean, int position, String imprId) {
    try {
      body.put("type", type);
      body.put("group_id", bean.getItem_info().getGroup_id());
      body.put("position", position);
      body.put("impr_id", imprId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getEventType() {
    return "group_chat_show";
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }
}
