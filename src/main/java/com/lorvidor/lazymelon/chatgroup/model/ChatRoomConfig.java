/*
 * Plain field holder for chat room settings: song visibility, greeting text, recall alert.
 */
package com.lorvidor.lazymelon.chatgroup.model;

public class ChatRoomConfig {
  public int is_songs_visible;
  public String new_user_greet_text;
  public RecallAlertInfo recall_alert;
}
