/*
 * Callback set a chat list raises to its host for refresh and load-more gestures, list attachment,
 * and clicks or long clicks on a message at a position.
 */
package com.lorvidor.lazymelon.chatgroup.define;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;

import java.util.List;

public interface ChatListCallback {

  void onRefresh();

  void onLoadMore();

  void onAttach(List<ChatMessage> list);

  void onClick(ChatMessage message, int pos);

  void onLongClick(ChatMessage message, int pos);
}
