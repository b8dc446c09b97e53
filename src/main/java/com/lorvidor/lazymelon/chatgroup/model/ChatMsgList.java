/*
 * Holds one batch of ChatGroupMsg entries with unread-count, has-more and banned integer flags;
 * the setters return this for chaining, and parseMsg converts the batch into ChatMessage items.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgList implements Serializable {

  private List<ChatGroupMsg> msg_list;
  private int unread_cnt;
  private int has_more;
  private int is_banned;

  public int getIs_banned() {
    return is_banned;
  }

  public ChatMsgList setIs_banned(int is_banned) {
    this.is_banned = is_banned;
    return this;
  }

  public int getUnread_cnt() {
    return unread_cnt;
  }

  public ChatMsgList setUnread_cnt(int unread_cnt) {
    this.unread_cnt = unread_cnt;
    return this;
  }

  public List<ChatGroupMsg> getMsg_list() {
    return msg_list;
  }

  public ChatMsgList setMsg_list(List<ChatGroupMsg> msg_list) {
    this.msg_list = msg_list;
    return this;
  }

  public int getHas_more() {
    return has_more;
  }

  public ChatMsgList setHas_more(int has_more) {
    this.has_more = has_more;
    return this;
  }

  /**
   * Keeps input order and skips null entries and entries whose own parseMsg returns null. A null
   * msg_list gives an empty list, never null.
   */
  public List<ChatMessage> parseMsg() {
    List<ChatMessage> messages = new ArrayList<>();

    if (msg_list != null) {
      for (ChatGroupMsg chatGroupMsg : msg_list) {
        if (chatGroupMsg != null) {
          ChatMessage chatMessage = chatGroupMsg.parseMsg();
          if (chatMessage != null) {
            messages.add(chatMessage);
          }
        }
      }
    }

    return messages;
  }
}
