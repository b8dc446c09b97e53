/*
 * Builds a like toggle request for one group message, with public fields set by the constructor.
 */
package com.lorvidor.lazymelon.chatgroup.model;

public class ChatGroupLikeModel {
  public int toggle_on = 1;//0取消赞，1赞
  public String group_id;//群id
  public String msg_id;//消息id
  public long msg_timestamp;//消息时间
  public String like_uid;//点赞用户id
  public int is_topic_msg = 0;//0普通消息，1话题

  /**
   * toggle_on is overwritten here; is_topic_msg stays 0 unless assigned directly.
   */
  public ChatGroupLikeModel(
      String group_id, String msg_id, long msg_timestamp,
      String like_uid, int toggle_on) {
    this.group_id = group_id;
    this.msg_id = msg_id;
    this.msg_timestamp = msg_timestamp;
    this.like_uid = like_uid;
    this.toggle_on = toggle_on;
  }
}
