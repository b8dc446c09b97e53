/*
 * Holds one like event in the shape Gson reads and writes. @SerializedName ties each camelCase
 * field to its snake_case JSON key, while unannotated fields use their own names as keys under
 * Gson's default naming. It carries user fields, a message id with its nested msg_detail object,
 * like_num, type, t_uid, is_welcome and flower data. The accessors only store and return values.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatLikeCommand {
  private String nick_name;
  private String uid;
  private String city;
  @SerializedName(value = "msg_id")
  private String msgId;
  private String user_icon;
  @SerializedName(value = "liked_user_total_flower_count")
  private long likedUserTotalFlowerCount;
  /**
   * msg_detail is bound to MsgDetailResponse.MsgInfosBean, so its nested object is read with that
   * class's field names.
   */
  @SerializedName(value = "msg_detail")
  private MsgDetailResponse.MsgInfosBean msgInfosBean;

  @SerializedName(value = "like_num")
  private int likeNum;
  @SerializedName(value = "type")
  private int type;
  /**
   * Bound to key t_uid; the accessors are named getTUid and setTUid.
   */
  @SerializedName(value = "t_uid")
  private String tUid;

  private int is_welcome;

  /**
   * Same RankData element type as GroupInfosBean.flower_rank_top3, so this list can be handed to
   * setFlower_rank_top3 as is.
   */
  @SerializedName(value = "flower_rank_top3")
  private List<RankData> flowerRankTop3;

  /**
   * Only this setter, setLikedUserTotalFlowerCount and setUser_icon return this; all the other
   * setters return void, so a chain must stop there.
   */
  public ChatLikeCommand setFlowerRankTop3(List<RankData> flowerRankTop3) {
    this.flowerRankTop3 = flowerRankTop3;
    return this;
  }

  public List<RankData> getFlowerRankTop3() {
    return flowerRankTop3;
  }

  public long getLikedUserTotalFlowerCount() {
    return likedUserTotalFlowerCount;
  }

  public ChatLikeCommand setLikedUserTotalFlowerCount(long likedUserTotalFlowerCount) {
    this.likedUserTotalFlowerCount = likedUserTotalFlowerCount;
    return this;
  }

  public String getNick_name() {
    return nick_name;
  }

  public String getUser_icon() {
    return user_icon;
  }

  public ChatLikeCommand setUser_icon(String user_icon) {
    this.user_icon = user_icon;
    return this;
  }

  public void setNick_name(String nick_name) {
    this.nick_name = nick_name;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public int getIs_welcome() {
    return is_welcome;
  }

  public void setIs_welcome(int is_welcome) {
    this.is_welcome = is_welcome;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getMsgId() {
    return msgId;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public int getLikeNum() {
    return likeNum;
  }

  public void setLikeNum(int likeNum) {
    this.likeNum = likeNum;
  }

  public String getTUid() {
    return tUid;
  }

  public void setTUid(String tUid) {
    this.tUid = tUid;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public MsgDetailResponse.MsgInfosBean getMsgInfosBean() {
    return msgInfosBean;
  }

  public void setMsgInfosBean(MsgDetailResponse.MsgInfosBean msgInfosBean) {
    this.msgInfosBean = msgInfosBean;
  }


}
