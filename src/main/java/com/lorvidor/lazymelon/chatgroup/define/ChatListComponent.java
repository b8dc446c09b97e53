/*
 * Contract a host uses to drive a chat message list: switching it active or inactive, feeding,
 * updating and recalling messages, scrolling, registering one callback and scroll listener, and
 * passing in a config and a chat proxy provider. In ChatListCellFragment the config and provider
 * must be handed over before the fragment builds its view; otherwise most of these calls do
 * nothing.
 */
package com.lorvidor.lazymelon.chatgroup.define;

import android.support.v7.widget.RecyclerView;

import com.lorvidor.lazymelon.chatgroup.fragment.ChatProxyProvider;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;

import java.util.List;

public interface ChatListComponent {

  void active();

  void inactive();

  void refresh();

  void append(List<ChatMessage> messages, boolean scrollToBottom, boolean updateDateTitle);

  void recall(long msgGlobalId);

  void scrollBottom();

  void scrollToMessage(ChatMessage message);

  void flush();

  void update(ChatMessage message);

  boolean updateImage(ChatMessage message);

  void addEventListener(ChatListCallback callback);

  void removeEventListener(ChatListCallback callback);

  void clearEventListener();

  void finishLoadMore();

  List<ChatMessage> dumpMessageList();

  void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener);

  void maybeAutoPlay();

  boolean isEmpty();

  /**
   * In ChatListCellFragment the provider is read only in initData; without it the list is never
   * initialized and guarded methods return early.
   */
  void setChatProxyProvider(ChatProxyProvider provider);

  void recall(List<String> recallImpressionIds);

  void onPlay();

  void onBuffer();

  int getSize();

  String getSource();

  void setSource(String source);

  /**
   * In ChatListCellFragment this stores the config in the fragment arguments, so it must run
   * before the view is created to take effect.
   */
  void initialize(ChatListConfig config);
}
