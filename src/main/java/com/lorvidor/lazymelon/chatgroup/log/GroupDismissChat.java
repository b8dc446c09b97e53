package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event "group_dismiss_chat" of the chat groups.
 */
public class GroupDismissChat implements LogEvent {
  private final JSONObject body = new JSONObject();

  public GroupDismissChat(String groupId) {
    try {
      body.put("group_id", groupId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getEventType() {
    return "group_dismiss_chat";
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }
}
