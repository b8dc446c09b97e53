package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event "group_chat_open" of the chat groups.
 */
public class GroupChatOpen implements LogEvent {
  private final JSONObject body = new JSONObject();

  public GroupChatOpen(String type) {
    try {
      body.put("type", type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getEventType() {
    return "group_chat_open";
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }
}
