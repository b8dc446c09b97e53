/*
 * Holds a chat group's state as one serializable object. The outer class keeps per-viewer flags
 * such as admin status, muting and its expiry, plus two activity entries. A nested GroupInfosBean
 * carries the group's descriptive data, members, topic and flower ranking. GroupClassify,
 * GroupTitle, ActivityData and TopicBean are plain holders reached through those fields. Several
 * getters return a fresh default object or empty value in place of null without storing it, so
 * changes made to such a returned default do not reach the bean. Some setters return the instance
 * for chaining and others return void.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import android.text.TextUtils;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatGroup implements Serializable {
  /**
   * The int flags below are kept as raw ints; no code in this class maps them to booleans, so
   * callers decide which values count as set.
   */
  private int gag_status;
  private GroupInfosBean group_infos;
  private int is_group_admin;//是不是管理员
  private ActivityData flower_board;//鲜花看板
  private ActivityData event_icon;//头部活动
  private long banned_expire;  // 禁言解除时间
  private int user_is_banned;  // 是否被当前房间禁言
  private int is_active;


  public int getGag_status() {
    return gag_status;
  }

  public ActivityData getEvent_icon() {
    return event_icon;
  }

  public ChatGroup setEvent_icon(
      ActivityData event_icon) {
    this.event_icon = event_icon;
    return this;
  }

  public ChatGroup setGag_status(int gag_status) {
    this.gag_status = gag_status;
    return this;
  }

  public ActivityData getFlower_board() {
    return flower_board;
  }

  public ChatGroup setFlower_board(
      ActivityData flower_board) {
    this.flower_board = flower_board;
    return this;
  }

  public int getIs_group_admin() {
    return is_group_admin;
  }

  public ChatGroup setIs_group_admin(int is_group_admin) {
    this.is_group_admin = is_group_admin;
    return this;
  }

  public GroupInfosBean getGroup_infos() {
    return group_infos;
  }

  /**
   * Unlike the flag setters above it returns void, so it ends any setter chain.
   */
  public void setGroup_infos(GroupInfosBean group_infos) {
    this.group_infos = group_infos;
  }

  public long getBanned_expire() {
    return banned_expire;
  }

  public void setBanned_expire(long banned_expire) {
    this.banned_expire = banned_expire;
  }


  public int getUser_is_banned() {
    return user_is_banned;
  }

  public void setUser_is_banned(int user_is_banned) {
    this.user_is_banned = user_is_banned;
  }

  public int getIs_active() {
    return is_active;
  }

  public void setIs_active(int is_active) {
    this.is_active = is_active;
  }

  /**
   * Group-level payload; besides plain accessors it looks up a uid's place in flower_rank_top3 and
   * swaps in defaults for a few nullable fields.
   */
  public static class GroupInfosBean implements Serializable {
    //group_infos 中的 is_chatroom 表示是否是在线直播间
    //group_classify 信息头样式，默认在线聊天群
    private GroupClassify group_classify;
    private int parent_tab_id;
    private int is_chatroom;

    private String h5_url;
    private GroupTitle group_title;     //信息头文字，背景
    private List<String> group_label;   //二级标签

    /**
     * May be null and may hold null entries; getRankIdx tolerates both, but the getter returns the
     * list as stored.
     */
    private List<RankData> flower_rank_top3;

    private String daily_flower;
    private long self_flower_count;

    /**
     * Its getter, like those of users and share_info, returns the stored value, so it may be null,
     * unlike group_label.
     */
    private List<ChatUserBean> recent_talker;

    private long id;
    /**
     * group_admin and topic start as fresh instances, so their getters return non-null until a
     * setter stores null.
     */
    private ChatUserBean group_admin = new ChatUserBean();
    private TopicBean topic = new TopicBean();
    private String group_name;
    private String create_user_id;
    private String group_id;
    private int total_user_cnt;
    private List<ChatUserBean> users;
    private int group_level;
    private String impr_id;
    private int auto_play_enable;  //是否开放自动播放开关

    private int to_be_lover;    //是否为情侣可合体群
    private String tag_text;//群外显tag

    public int getUse_v8im() {
      return use_v8im;
    }

    public void setUse_v8im(int use_v8im) {
      this.use_v8im = use_v8im;
    }

    private int use_v8im;

    //分享信息
    private CHatGroupShareInfo share_info;

    /**
     * Both setId overloads write the long id; an int argument selects the int overload below,
     * which widens it without changing the value.
     */
    public void setId(long id) {
      this.id = id;
    }

    public String getH5_url() {
      return h5_url;
    }

    public void setH5_url(String h5_url) {
      this.h5_url = h5_url;
    }

    public GroupTitle getGroup_title() {
      // A null title yields a new GroupTitle on each call that is not stored, so calling its
      // setters changes nothing in this bean; its text then reads as empty.
      return group_title == null ? new GroupTitle() : group_title;
    }

    public void setGroup_title(GroupTitle group_title) {
      this.group_title = group_title;
    }

    public List<String> getGroup_label() {
      // A null list yields a new empty ArrayList on each call; items added to it are lost, so use
      // setGroup_label to keep them.
      return group_label == null ? new ArrayList<>() : group_label;
    }

    public void setGroup_label(List<String> group_label) {
      this.group_label = group_label;
    }

    public String getDaily_flower() {
      // Only null is replaced with an empty string; an empty value passes through.
      return daily_flower == null ? "" : daily_flower;
    }

    public void setDaily_flower(String daily_flower) {
      this.daily_flower = daily_flower;
    }

    public List<ChatUserBean> getRecent_talker() {
      return recent_talker;
    }

    public void setRecent_talker(List<ChatUserBean> recent_talker) {
      this.recent_talker = recent_talker;
    }

    public int getParent_tab_id() {
      return parent_tab_id;
    }

    public void setParent_tab_id(int parent_tab_id) {
      this.parent_tab_id = parent_tab_id;
    }

    public int getIs_chatroom() {
      return is_chatroom;
    }

    public void setIs_chatroom(int is_chatroom) {
      this.is_chatroom = is_chatroom;
    }

    /**
     * Returns the 1-based rank of the first entry whose uid equals the given one, or -1 when the
     * list is null or nothing matches; entries after the first match are not checked.
     */
    public int getRankIdx(String uid) {
      List<RankData> rankList = flower_rank_top3;
      if (rankList == null) {
        return -1;
      }
      int ret = -1;
      for (int i = 0; i < rankList.size(); i++) {
        // A null entry is skipped yet keeps its slot, so for [A, null, B] a lookup of B's uid ends
        // at i = 2 and returns 3.
        if (rankList.get(i) == null) {
          continue;
        }
        // TextUtils.equals is also true when both sides are null, so a null uid matches the first
        // non-null entry whose getUid() is null.
        if (TextUtils.equals(rankList.get(i).getUid(), uid)) {
          ret = i + 1;
          break;
        }
      }
      return ret;
    }

    public List<RankData> getFlower_rank_top3() {
      return flower_rank_top3;
    }

    public GroupInfosBean setFlower_rank_top3(List<RankData> flower_rank_top3) {
      this.flower_rank_top3 = flower_rank_top3;
      return this;
    }

    public long getSelf_flower_count() {
      return self_flower_count;
    }

    public GroupInfosBean setSelf_flower_count(long self_flower_count) {
      this.self_flower_count = self_flower_count;
      return this;
    }

    public int getAuto_play_enable() {
      return auto_play_enable;
    }

    public void setAuto_play_enable(int auto_play_enable) {
      this.auto_play_enable = auto_play_enable;
    }

    public String getGroup_id() {
      return group_id;
    }

    public void setGroup_id(String group_id) {
      this.group_id = group_id;
    }

    public String getCreate_user_id() {
      return create_user_id;
    }

    public void setCreate_user_id(String create_user_id) {
      this.create_user_id = create_user_id;
    }

    public String getGroup_name() {
      return group_name;
    }

    public void setGroup_name(String group_name) {
      this.group_name = group_name;
    }

    public TopicBean getTopic() {
      return topic;
    }

    public void setTopic(TopicBean topic) {
      this.topic = topic;
    }

    public long getId() {
      return id;
    }

    /**
     * Assigns the int to the long field; see the long overload above.
     */
    public void setId(int id) {
      this.id = id;
    }

    public ChatUserBean getGroup_admin() {
      return group_admin;
    }

    public void setGroup_admin(
        ChatUserBean group_admin) {
      this.group_admin = group_admin;
    }

    public int getTotal_user_cnt() {
      return total_user_cnt;
    }

    public void setTotal_user_cnt(int total_user_cnt) {
      this.total_user_cnt = total_user_cnt;
    }

    public List<ChatUserBean> getUsers() {
      return users;
    }

    public void setUsers(List<ChatUserBean> users) {
      this.users = users;
    }

    public int getGroup_level() {
      return group_level;
    }

    public void setGroup_level(int group_level) {
      this.group_level = group_level;
    }

    public String getImpr_id() {
      return impr_id;
    }

    public void setImpr_id(String impr_id) {
      this.impr_id = impr_id;
    }

    public String getTag_text() {
      return tag_text;
    }

    public void setTag_text(String tag_text) {
      this.tag_text = tag_text;
    }

    public GroupClassify getGroup_classify() {
      // A null value gives a new GroupClassify on each call, not stored, whose getText falls back
      // to the default label.
      return group_classify == null ? new GroupClassify() : group_classify;
    }

    public void setGroup_classify(GroupClassify group_classify) {
      this.group_classify = group_classify;
    }

    public int getTo_be_lover() {
      return to_be_lover;
    }

    public void setTo_be_lover(int to_be_lover) {
      this.to_be_lover = to_be_lover;
    }

    public CHatGroupShareInfo getShare_info() {
      return share_info;
    }

    public void setShare_info(
        CHatGroupShareInfo share_info) {
      this.share_info = share_info;
    }

    /**
     * Topic content of the group, plus playback state in audioStatus and curPosition that the
     * accessors only store and return.
     */
    public static class TopicBean implements Serializable {
      private String text;
      private String audio;
      private int duration;
      private String topic_cover;  //缩略图片
      private String city;

      public int getAudioStatus() {
        return audioStatus;
      }

      public void setAudioStatus(int audioStatus) {
        this.audioStatus = audioStatus;
      }

      //播放状态
      int audioStatus = 0;
      /**
       * transient keeps curPosition out of Java serialization, so a deserialized copy reads 0.
       * audioStatus is package-private and not transient, so it is written with the object.
       */
      private transient int curPosition;

      public int getCurPosition() {
        return curPosition;
      }

      public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
      }

      public String getText() {
        return text;
      }

      public void setText(String text) {
        this.text = text;
      }

      public String getAudio() {
        return audio;
      }

      public void setAudio(String audio) {
        this.audio = audio;
      }

      public int getDuration() {
        return duration;
      }

      public void setDuration(int duration) {
        this.duration = duration;
      }

      public String getTopic_cover() {
        return topic_cover;
      }

      public void setTopic_cover(String topic_cover) {
        this.topic_cover = topic_cover;
      }

      public String getCity() {
        return city;
      }

      public void setCity(String city) {
        this.city = city;
      }
    }
  }

  /**
   * Header style data: an icon, a class id, two color strings and a label whose getter never
   * returns null or an empty string.
   */
  public static class GroupClassify implements Serializable {
    private int group_class_id;
    private String icon;
    private String start_color;
    private String end_color;
    private String text;

    public int getGroup_class_id() {
      return group_class_id;
    }

    public void setGroup_class_id(int group_class_id) {
      this.group_class_id = group_class_id;
    }

    public String getIcon() {
      return icon;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public String getStart_color() {
      return start_color;
    }

    public void setStart_color(String start_color) {
      this.start_color = start_color;
    }

    public String getEnd_color() {
      return end_color;
    }

    public void setEnd_color(String end_color) {
      this.end_color = end_color;
    }

    public String getText() {
      // TextUtils.isEmpty treats null and an empty string alike, so both give the built-in label;
      // any other text, even whitespace, is returned unchanged.
      if (TextUtils.isEmpty(text)) {
        return "在线聊天群";
      } else {
        return text;
      }
    }

    public void setText(String text) {
      this.text = text;
    }
  }

  /**
   * Shared by flower_board and event_icon; each setter returns this so several fields can be set
   * in one chain.
   */
  public static class ActivityData implements Serializable {
    private String event_id;
    private String icon_url;
    private String event_name;
    private String event_url;

    public String getEvent_id() {
      return event_id;
    }

    public ActivityData setEvent_id(String event_id) {
      this.event_id = event_id;
      return this;
    }

    public String getIcon_url() {
      return icon_url;
    }

    public ActivityData setIcon_url(String icon_url) {
      this.icon_url = icon_url;
      return this;
    }

    public String getEvent_name() {
      return event_name;
    }

    public ActivityData setEvent_name(String event_name) {
      this.event_name = event_name;
      return this;
    }

    public String getEvent_url() {
      return event_url;
    }

    public ActivityData setEvent_url(String event_url) {
      this.event_url = event_url;
      return this;
    }
  }

  /**
   * getText turns a null text into an empty string, while getBackgroup returns null as stored.
   */
  public static class GroupTitle implements Serializable {
    private String text;
    private String backgroup;

    public String getText() {
      return text == null ? "" : text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public String getBackgroup() {
      return backgroup;
    }

    public void setBackgroup(String backgroup) {
      this.backgroup = backgroup;
    }

    /**
     * Prints the raw fields, so a null text appears as null here even though getText returns an
     * empty string.
     */
    @Override public String toString() {
      return "GroupTitle{" +
          "text='" + text + '\'' +
          ", backgroup='" + backgroup + '\'' +
          '}';
    }
  }
}
