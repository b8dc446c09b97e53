/*
 * Holds default_msg, the list of preset chat prompts returned by RoomApi.defaultMsg.
 */
package com.zalretor.android.lib.jarvis.api;

import java.util.List;

public class ChatMsgResponse {

  public List<String> default_msg;
}
