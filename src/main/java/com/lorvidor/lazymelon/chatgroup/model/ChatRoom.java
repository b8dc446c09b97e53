/*
 * Groups one chat room's group, loaded history, user list and total user count. isShow requires
 * the group's is_active flag to equal 1, sessionId creates a random UUID once and keeps it for the
 * object's lifetime, and imprId reads a nested id.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ChatRoom implements Serializable {

  private ChatGroup chatGroup;
  private List<ChatMessage> historyMessages;
  private List<ChatUserBean> chatUserList;
  private int totalUserCount;
  private String sessionId;

  public ChatGroup getChatGroup() {
    return chatGroup;
  }

  public void setChatGroup(ChatGroup chatGroup) {
    this.chatGroup = chatGroup;
  }

  public List<ChatUserBean> getChatUserList() {
    return chatUserList;
  }

  public void setChatUserList(List<ChatUserBean> chatUserList) {
    this.chatUserList = chatUserList;
  }

  public int getTotalUserCount() {
    return totalUserCount;
  }

  public void setTotalUserCount(int totalUserCount) {
    this.totalUserCount = totalUserCount;
  }

  public boolean isShow() {
    return chatGroup != null && chatGroup.getIs_active() == 1;
  }

  public String sessionId() {
    if (sessionId == null) {
      sessionId = UUID.randomUUID().toString();
    }
    return sessionId;
  }

  /**
   * Any exception, such as a null chatGroup or null group infos, is printed and yields an empty
   * string.
   */
  public String imprId() {
    try {
      return chatGroup.getGroup_infos().getImpr_id();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
