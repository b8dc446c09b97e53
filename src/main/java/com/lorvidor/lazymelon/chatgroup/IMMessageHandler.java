/*
 * Receives batches of chat messages with finish, current and real-time flags, and recall requests
 * by string ids or a numeric id.
 */
package com.lorvidor.lazymelon.chatgroup;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;

import java.util.List;

public interface IMMessageHandler {

  void handleMessage(List<ChatMessage> messages, boolean finish, boolean isCurrent,
      boolean isRealTime);

  void recallMsg(List<String> messageIds);

  void recall(long id);
}
