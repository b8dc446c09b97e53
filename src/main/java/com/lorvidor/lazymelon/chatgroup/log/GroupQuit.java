package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event "group_quit" of the chat groups.
 */
public class GroupQuit implements LogEvent {
  private final JSONObject body = new JSONObject();

  public GroupQuit(EMConstant.GroupQuitSource source, String groupId) {
    try {
      body.put("source", source.name());
      body.put("group_id", groupId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getEventType() {
    return "group_quit";
  }

  @Override
  public JSONObject getEventBody() {
    return body;
  }
}
