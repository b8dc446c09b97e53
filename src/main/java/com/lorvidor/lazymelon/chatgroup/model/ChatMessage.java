/*
 * Chat-list item model used both to show a message and to send one. parse turns an incoming IM
 * Message into an item, choosing a numeric type and a row layout from the content class, from
 * whether the sender is the current user, and from the JSON extra. The self* factories build
 * outgoing items from the current user's profile in UserInfoManager, and the create* factories
 * build rows that no user wrote (time line, tips, like tips). buildMsg goes the other way, packing
 * an item into a ChatGroupMsg whose extra map depends on type. Equality uses only uid, and flush
 * must run after messageImageInfo is set, because it copies that object into extra as JSON.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.chatgroup.MessageInterface;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.TextMessageExtraInfo;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatContent;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatObj;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.Extra;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessage implements MessageInterface, Serializable {
  /**
   * Set by parse when the send status is CANCELED, DESTROYED or FAILED; buildMsg sends it under
   * "canceled" for voice items.
   */
  public boolean canceled = false;
  /**
   * Sole key used by equals; copy resets it to "" so a copy does not equal its source.
   */
  public String uid; //消息ID
  /**
   * likeCount reads the like number from here.
   */
  public MsgDetailResponse.MsgInfosBean msgDetail;
  public boolean issOffical;//是否为官方群消息
  public String messageName;
  public long localRandom;
  public int chatMsgScene = 0; //消息场景
  /**
   * Parsed from the "lyric_id" extra of voice messages; when non-null, voice rows use the lyric
   * layout variant.
   */
  public Music lyricId = null;
  public boolean isUpload;
  /**
   * Filled when a text extra has msg_type 1; buildMsg gives it priority over messageImageInfo.
   */
  public RedPacketInfo redPacketInfo;

  public List<ChatUserBean> getUsers() {
    return users;
  }

  /**
   * Only createLikeTips sets this list.
   */
  private List<ChatUserBean> users;

  /**
   * Deep-copies through a Gson JSON round trip, then clears id and uid. messageImageInfo is then
   * pointed back at the source's own instance, so the copy and the source share that object.
   */
  public static ChatMessage copy(ChatMessage chatMessage) {
    Gson gson = new Gson();
    ChatMessage msg = gson.fromJson(gson.toJson(chatMessage), ChatMessage.class);
    msg.id = 0;
    msg.uid = "";
    msg.messageImageInfo = chatMessage.messageImageInfo;
    return msg;
  }

  /**
   * Returns null in two cases: a command message older than two minutes, or any exception thrown
   * while reading the message. Otherwise it fills identity, sender info and time first, then
   * branches on the content class to set type, content and layoutType.
   */
  public static ChatMessage parse(Message message) {
    try {
      ChatMessage chatMessage = new ChatMessage();
      chatMessage.id = message.getMessageId();
      chatMessage.uid = message.getUId();
      chatMessage.from = message.getSenderUserId();
      chatMessage.to = message.getTargetId();
      MessageContent content = message.getContent();
      UserInfo userInfo = content.getUserInfo();
      chatMessage.time = message.getSentTime();
      if (userInfo != null) {
        // Rewrites three fixed substrings of the sender's name to one shared replacement, the same
        // set assignName uses for the local user. A null name throws, and the outer catch then
        // makes parse return null.
        chatMessage.name =
            userInfo.getName().replaceAll("微叭聊客", "声友").replaceAll("V8聊客", "声友").replaceAll("V8群众", "声友");
        if (userInfo.getPortraitUri() != null) {
          chatMessage.avatar = userInfo.getPortraitUri().toString();
        }
        chatMessage.location = userInfo.getExtra();
      }
      // Must run before isSelf below, which compares from with the stored user id. replace removes
      // every occurrence, not only a leading one; for example "uid_42" becomes "42".
      chatMessage.from = chatMessage.from.replace("udid_", "").replace("uid_", "");
      chatMessage.to = chatMessage.to.replace("udid_", "").replace("uid_", "");
      boolean isSelf = isSelf(chatMessage);
      // Voice branch: type 3, with content set to the file URL and extra fields read from the JSON
      // in the FileMessage extra.
      if (content instanceof FileMessage) {//语音
        chatMessage.type = 3;
        chatMessage.content = ((FileMessage) content).getFileUrl().toString();
        String extra = ((FileMessage) content).getExtra();
        if (!TextUtils.isEmpty(extra)) {
          // A malformed extra throws JSONException here, and the outer catch turns it into a null
          // result.
          JSONObject object = new JSONObject(extra);
          // optInt gives 0 when "duration" is missing; allDuration starts as the same value.
          chatMessage.duration = object.optInt("duration");
          chatMessage.allDuration = chatMessage.duration;
          String lyricId = object.optString("lyric_id");
          if (!TextUtils.isEmpty(lyricId)) {
            chatMessage.lyricId = new Gson().fromJson(lyricId, Music.class);
          }
          String replyTo = object.optString("reply_to");
          if (!TextUtils.isEmpty(replyTo)) {
            // The "reply_to" value is a nested JSON string holding a whole ChatMessage, the same
            // key buildMsg writes for voice items.
            chatMessage.replyTo = new Gson().fromJson(replyTo, ChatMessage.class);
          }
        }
        if (isSelf) {
          chatMessage.layoutType = R.layout.view_item_chat_self_voice;
        } else {
          chatMessage.layoutType = R.layout.view_item_chat_voice;
        }
        // Overrides the plain voice layout chosen just above.
        if (chatMessage.lyricId != null) {
          chatMessage.layoutType =
              isSelf ? R.layout.view_item_chat_self_voice_lyric
                  : R.layout.view_item_chat_voice_lyric;
        }
      } else if (content instanceof TextMessage) {//文字消息
        chatMessage.type = 1;
        chatMessage.content = ((TextMessage) content).getContent();
        if (TextUtils.isEmpty(((TextMessage) content).getExtra())) {
          if (isSelf) {
            chatMessage.layoutType = R.layout.view_item_chat_self_txt;
          } else {
            chatMessage.layoutType = R.layout.view_item_chat_txt;
          }
        } else {
          // The text layout is set before the extra is parsed, so an unknown msg_type or a failed
          // parse still leaves a text row.
          chatMessage.layoutType =
              isSelf ? R.layout.view_item_chat_self_txt : R.layout.view_item_chat_txt;
          // Errors here are only printed, so a bad extra keeps the message as plain text instead
          // of reaching the outer catch and being dropped.
          try {
            TextMessageExtraInfo resourceInfo =
                JsonUtils.fromJson(((TextMessage) content).getExtra(), TextMessageExtraInfo.class);
            // The same extra string is parsed again into the class for each case: 1 red packet, 2
            // image, 3 GIF. A null resourceInfo throws and lands in the inner catch.
            switch (resourceInfo.getMsg_type()) {//自定msg_type 用于区别消息 红包息
              case 1:
                chatMessage.redPacketInfo =
                    JsonUtils.fromJson(((TextMessage) content).getExtra(), RedPacketInfo.class);
                if (chatMessage.redPacketInfo != null) {
                  chatMessage.layoutType = R.layout.view_chat_group_red_packet;
                }
                break;
              case 2: //图片
                chatMessage.messageImageInfo = JsonUtils
                    .fromJson(((TextMessage) content).getExtra(), MessageResourceInfo.class);
                if (chatMessage.messageImageInfo != null) {
                  chatMessage.layoutType =
                      isSelf ? R.layout.view_item_chat_self_image : R.layout.view_item_chat_image;
                }
                // Content becomes the image hint string whether or not the image info parsed.
                chatMessage.content =
                    AppManger.getInstance().getApp().getString(R.string.image_default_hint);
                break;
              case 3://GIF
                chatMessage.messageImageInfo = JsonUtils
                    .fromJson(((TextMessage) content).getExtra(), MessageResourceInfo.class);
                if (chatMessage.messageImageInfo != null) {
                  chatMessage.layoutType =
                      isSelf ? R.layout.view_item_chat_self_gif : R.layout.view_item_chat_gif;
                } else {
                  // A GIF whose info did not parse falls back to the text layout.
                  chatMessage.layoutType =
                      isSelf ? R.layout.view_item_chat_self_txt : R.layout.view_item_chat_txt;
                }
                break;
              default:
                chatMessage.layoutType =
                    isSelf ? R.layout.view_item_chat_self_txt : R.layout.view_item_chat_txt;
                break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (content instanceof CommandMessage) {
        // Drops commands sent more than 120 000 ms before the device clock's now. For example, a
        // command sent 3 minutes ago returns null.
        if (chatMessage.time < (System.currentTimeMillis() - 1000 * 120)) {
          return null;
        }
        chatMessage.messageName = ((CommandMessage) content).getName();
        // Raw command payload kept for later handling; layoutType stays 0 for every command.
        chatMessage.chatCommandStr = ((CommandMessage) content).getData();
        // Maps command names to type codes; any other name leaves type at its default of 0.
        if (TextUtils.equals(chatMessage.messageName, "like_message")) {//点赞消息
          chatMessage.type = 7;
        } else if (TextUtils.equals(chatMessage.messageName, "welcome")) {//进组消息
          chatMessage.type = -1;
        } else if (TextUtils.equals(chatMessage.messageName, "remove")) {//被移出消息
          chatMessage.type = 13;
        } else if (TextUtils.equals(chatMessage.messageName, "red_envelope_display_msg")) {//红包点赞消息
          chatMessage.type = 10;
        } else if (TextUtils.equals(chatMessage.messageName, "user_personal_data")) {//个人资料
          chatMessage.type = 11;
        } else if (TextUtils.equals(chatMessage.messageName, "welcome_message")) {//新手欢迎
          chatMessage.type = 12;
        }
      }
      // FAILED both sets status 101 and counts as canceled below; any other status leaves status
      // at 0.
      if (message.getSentStatus() == Message.SentStatus.FAILED) {
        chatMessage.status = 101; //消息失败
      }
      chatMessage.canceled =
          message.getSentStatus() == Message.SentStatus.CANCELED || message.getSentStatus()
              == Message.SentStatus.DESTROYED
              || message.getSentStatus() == Message.SentStatus.FAILED;
      return chatMessage;
    } catch (Exception e) {
      Log.e("xgroup", "meesage parse error" + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Compares from with the current user id; TextUtils.equals treats two nulls as equal.
   */
  public static boolean isSelf(ChatMessage chatMessage) {
    String self = UserInfoManager.getUserId(MainApplication.getInstance());
    return TextUtils.equals(chatMessage.from, self);
  }

  public boolean isSelf() {
    return isSelf(this);
  }

  /**
   * Outgoing text item with status 100. Unlike the other self factories, it leaves id at 0 and
   * sets no uid.
   */
  public static ChatMessage selfText(String text) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.content = text;
    chatMessage.status = 100;
    chatMessage.type = 1;
    chatMessage.layoutType = R.layout.view_item_chat_self_txt;
    chatMessage.avatar = UserInfoManager.getUserIcon(MainApplication.getInstance());
    assignName(chatMessage);
    String uid = UserInfoManager.getUserId(MainApplication.getInstance());
    Log.e("xgroup", "send text ,user id = " + uid);
    chatMessage.from = uid;
    chatMessage.location = UserInfoManager.getCity(MainApplication.getInstance());
    chatMessage.time = System.currentTimeMillis();
    return chatMessage;
  }

  /**
   * Same name rewriting as parse, so local and received names display alike.
   */
  private static void assignName(ChatMessage chatMessage) {
    chatMessage.name = UserInfoManager.getNickName(MainApplication.getInstance())
        .replaceAll("微叭聊客", "声友")
        .replaceAll("V8聊客", "声友")
        .replaceAll("V8群众", "声友");
  }

  /**
   * content holds the local file path, not a URL. id is the creation time in ms, and allDuration
   * copies duration because buildMsg sends allDuration.
   */
  public static ChatMessage selfVoice(String filePath, int duration, ChatMessage replyTo,
      Music lyricId) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 3;
    chatMessage.layoutType =
        lyricId == null ? R.layout.view_item_chat_self_voice
            : R.layout.view_item_chat_self_voice_lyric;
    chatMessage.duration = duration;
    chatMessage.allDuration = chatMessage.duration;
    chatMessage.content = filePath;
    chatMessage.avatar = UserInfoManager.getUserIcon(MainApplication.getInstance());
    String uid = UserInfoManager.getUserId(MainApplication.getInstance());
    Log.e("xgroup", "send voice,user id = " + uid);
    chatMessage.from = uid;
    assignName(chatMessage);
    chatMessage.id = System.currentTimeMillis();
    chatMessage.location = UserInfoManager.getCity(MainApplication.getInstance());
    chatMessage.time = System.currentTimeMillis();
    chatMessage.replyTo = replyTo;
    chatMessage.lyricId = lyricId;
    return chatMessage;
  }

  /**
   * The caller's info object is changed in place: msg_type 2 and visibleType 1 are set before
   * flush, so the JSON in extra includes them. info must be non-null.
   */
  public static ChatMessage selfImage(MessageResourceInfo info, ChatMessage replyTo) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 1;
    chatMessage.layoutType = R.layout.view_item_chat_self_image;
    chatMessage.avatar = UserInfoManager.getUserIcon(MainApplication.getInstance());
    chatMessage.from = UserInfoManager.getUserId(MainApplication.getInstance());
    assignName(chatMessage);
    chatMessage.id = System.currentTimeMillis();
    chatMessage.location = UserInfoManager.getCity(MainApplication.getInstance());
    chatMessage.time = System.currentTimeMillis();
    chatMessage.messageImageInfo = info;
    info.setMsg_type(2);
    // visibleType 1 makes isVisibleForMe true only for the sender.
    info.setVisibleType(1);
    chatMessage.flush();
    chatMessage.content = AppManger.getInstance().getApp().getString(R.string.image_default_hint);
    return chatMessage;
  }

  /**
   * Gson writes a null messageImageInfo as the text "null", which is what the lyric factory ends
   * up storing.
   */
  private static void flush(ChatMessage chatMessage) {
    chatMessage.extra = new Gson().toJson(chatMessage.messageImageInfo);
  }

  public void flush() {
    flush(this);
  }

  public static ChatMessage selfImage(MessageResourceInfo info) {
    return selfImage(info, null);
  }

  /**
   * Unlike selfImage, it sets no msg_type or visibleType on info; buildMsg picks msg_type 3 from
   * the GIF layout.
   */
  public static ChatMessage selfGif(MessageResourceInfo info, ChatMessage replyTo) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 1;
    chatMessage.layoutType = R.layout.view_item_chat_self_gif;
    chatMessage.avatar = UserInfoManager.getUserIcon(MainApplication.getInstance());
    chatMessage.from = UserInfoManager.getUserId(MainApplication.getInstance());
    assignName(chatMessage);
    chatMessage.id = System.currentTimeMillis();
    chatMessage.location = UserInfoManager.getCity(MainApplication.getInstance());
    chatMessage.time = System.currentTimeMillis();
    chatMessage.messageImageInfo = info;
    chatMessage.flush();
    chatMessage.content = AppManger.getInstance().getApp().getString(R.string.gift_default_hint);
    return chatMessage;
  }

  /**
   * Type 1 with the self lyric-voice layout and no image info, so flush stores "null" in extra.
   */
  public static ChatMessage selfLyric() {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 1;
    chatMessage.layoutType = R.layout.view_item_chat_self_voice_lyric;
    chatMessage.avatar = UserInfoManager.getUserIcon(MainApplication.getInstance());
    chatMessage.from = UserInfoManager.getUserId(MainApplication.getInstance());
    assignName(chatMessage);
    chatMessage.id = System.currentTimeMillis();
    chatMessage.location = UserInfoManager.getCity(MainApplication.getInstance());
    chatMessage.time = System.currentTimeMillis();
    chatMessage.flush();
    chatMessage.content = AppManger.getInstance().getApp().getString(R.string.gift_default_hint);
    return chatMessage;
  }

  public static ChatMessage selfGif(MessageResourceInfo info) {
    return selfGif(info, null);
  }

  public static ChatMessage selfVoice(String filePath, int duration) {
    return selfVoice(filePath, duration, null, null);
  }

  public static ChatMessage selfVoice(String filePath, int duration, ChatMessage replyTo) {
    return selfVoice(filePath, duration, replyTo, null);
  }

  /**
   * Type 6 time-line row carrying only the given time.
   */
  public static ChatMessage createTime(long time) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 6;
    chatMessage.layoutType = R.layout.view_item_chat_timeline;
    chatMessage.time = time;
    return chatMessage;
  }

  /**
   * Type 4 tips row stamped with the current time.
   */
  public static ChatMessage createTips(String tips) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = 4;
    chatMessage.layoutType = R.layout.chat_group_tips;
    chatMessage.content = tips;
    chatMessage.time = System.currentTimeMillis();
    return chatMessage;
  }

  /**
   * Type -1, the same code parse gives the "welcome" command. welcomeCommand must be non-null,
   * because getUid is called on it before the later null check.
   */
  public static ChatMessage createWelcomeTips(String tips, ChatWelcomeCommand welcomeCommand) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.type = -1;
    chatMessage.layoutType = R.layout.chat_group_tips;
    chatMessage.content = tips + " 已欢迎";
    chatMessage.uid = "" + welcomeCommand.getUid();
    // to is set only when the group id is non-empty; otherwise it stays null.
    if (!TextUtils.isEmpty(welcomeCommand.getGroup_id())) {
      chatMessage.to = "" + welcomeCommand.getGroup_id();
    }
    chatMessage.time = System.currentTimeMillis();
    if (welcomeCommand != null) {
      chatMessage.name = welcomeCommand.getNick_name();
    }
    SpannableString tipContent = new SpannableString(tips + " 欢迎一下");
    // Colors only the appended suffix. For example, with tips "Ann" (length 3), the span runs from
    // index 3 to the end of the string.
    tipContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4399FC")), tips.length(),
        tipContent.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    chatMessage.tipContent = tipContent;
    return chatMessage;
  }

  /**
   * Type 8 like-tips row; the only factory that fills users.
   */
  public static ChatMessage createLikeTips(String tips, List<ChatUserBean> users) {
    ChatMessage tipsMessage = new ChatMessage();
    tipsMessage.type = 8;
    tipsMessage.layoutType = R.layout.chat_group_like_tips;
    tipsMessage.content = tips;
    tipsMessage.time = System.currentTimeMillis();
    tipsMessage.users = users;
    return tipsMessage;
  }

  /**
   * Set only by createWelcomeTips.
   */
  public SpannableString tipContent;
  public String from;
  public String to;
  public String name;
  public String content;
  /**
   * Codes set in this class: 1 text, image or GIF; 3 voice; 4 tips; 6 time line; 8 like tips; -1
   * welcome; 7, 10, 11, 12 and 13 for named commands.
   */
  public int type;
  /**
   * Holds the IM message id from parse, the creation time in ms for the self voice, image, GIF and
   * lyric factories, and 0 after copy.
   */
  public long id;
  public long time;
  public ChatMessage replyTo;//消息的上一条
  /**
   * 101 after a failed send and 100 from selfText; otherwise 0.
   */
  public int status;
  /**
   * A row layout resource id; buildMsg also reads it to choose the image or GIF msg_type.
   */
  public int layoutType;
  public int duration;//voice duration
  public boolean isOnline;
  public int allDuration;
  public String chatCommandStr;
  public String sourceFrom;
  public String location;
  public int author;
  public int vip;
  public String avatar;
  public MessageResourceInfo messageImageInfo;
  /**
   * JSON of messageImageInfo, written by flush.
   */
  public String extra;

  /**
   * Matches on uid alone, so two items without a uid (null on both) compare equal. Objects of any
   * other class fall back to identity.
   */
  @Override public boolean equals(Object obj) {
    if (obj instanceof ChatMessage) {
      return TextUtils.equals(((ChatMessage) obj).uid, uid);
    }
    return super.equals(obj);
  }

  @Override public String getLocation() {
    return location;
  }

  @Override public boolean isCanceled() {
    return canceled;
  }

  @Override public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public MsgDetailResponse.MsgInfosBean getMsgDetail() {
    return msgDetail;
  }

  public void setMsgDetail(MsgDetailResponse.MsgInfosBean msgDetail) {
    this.msgDetail = msgDetail;
  }

  public boolean isUserMsg() {
    return type == 3 || type == 1;
  }

  public boolean isIssOffical() {
    return issOffical;
  }

  public void setIssOffical(boolean issOffical) {
    this.issOffical = issOffical;
  }

  /**
   * 是否对我可见
   */
  public boolean isVisibleForMe() {
    // Without image info, the item is visible. visibleType 1: only the sender sees it. visibleType
    // 2: hidden only from its sender when old_msg_id is empty. Any other value: visible.
    if (messageImageInfo == null) {
      return true;
    }
    boolean youSelf =
        TextUtils.equals(UserInfoManager.getUserId(MainApplication.getInstance()), from);
    if (messageImageInfo.getVisibleType() == 1) {
      return youSelf;
    }
    if (messageImageInfo.getVisibleType() == 2) {
      return !(TextUtils.isEmpty(messageImageInfo.getOld_msg_id()) && youSelf);
    }
    return true;
  }

  /**
   * 是修改图片的消息
   */
  public boolean isUpdateImageMsg() {
    // True only when old_msg_id is non-empty and the current user sent the item.
    if (messageImageInfo == null || TextUtils.isEmpty(messageImageInfo.getOld_msg_id())) {
      return false;
    }
    return TextUtils.equals(UserInfoManager.getUserId(MainApplication.getInstance()), from);
  }

  public boolean isImage() {
    // Depends on msg_type 2 inside the image info, which parse case 2 and selfImage provide.
    return messageImageInfo != null && messageImageInfo.getMsg_type() == 2;
  }

  public boolean isAudio() {
    return type == 3;
  }

  /**
   * Voice (type 3) sends duration, location, canceled, optional reply_to and lyric_id as JSON
   * strings, and fileUrl. Type 1 sends the red packet or image fields as a map plus msg_type. Any
   * other type sends an empty map.
   */
  public static ChatGroupMsg buildMsg(ChatMessage sendChatMsg) {
    ChatGroupMsg chatGroupMsg = new ChatGroupMsg();
    chatGroupMsg.setMsg_id(sendChatMsg.uid);
    chatGroupMsg.setSend_time(sendChatMsg.time);
    chatGroupMsg.setContent_type(sendChatMsg.type);
    chatGroupMsg.setExtra(new Extra());
    chatGroupMsg.setFrom(new ChatObj().setId(sendChatMsg.from)
        .setExtra(new ChatObj.ExtraBean().setName(sendChatMsg.name)
            .setPortrait(sendChatMsg.avatar)
            .setLocation(sendChatMsg.location)));
    chatGroupMsg.setTo(new ChatObj().setId(sendChatMsg.to).setExtra(new ChatObj.ExtraBean()));
    ChatContent content = new ChatContent();
    content.setStatus(sendChatMsg.status);
    content.setBody(sendChatMsg.content);
    HashMap<String, Object> objectMap = new HashMap<>();
    if (chatGroupMsg.getContent_type() == 3) {
      objectMap.put("duration", sendChatMsg.allDuration);
      objectMap.put("location", sendChatMsg.location);
      objectMap.put("canceled", sendChatMsg.canceled);
      if (sendChatMsg.replyTo != null) {
        objectMap.put("reply_to", JsonUtils.toJson(sendChatMsg.replyTo));
      }
      if (sendChatMsg.lyricId != null) {
        objectMap.put("lyric_id", JsonUtils.toJson(sendChatMsg.lyricId));
      }
      objectMap.put("fileUrl", sendChatMsg.content);
    } else if (chatGroupMsg.getContent_type() == 1) {
      if (sendChatMsg.redPacketInfo != null) {
        // A JSON round trip turns the bean into a map of its fields so msg_type can be added
        // beside them.
        objectMap =
            JsonUtils.fromJson(JsonUtils.toJson(sendChatMsg.redPacketInfo), HashMap.class);
        objectMap.put("msg_type", 1);
      } else if (sendChatMsg.messageImageInfo != null) {
        objectMap =
            JsonUtils.fromJson(JsonUtils.toJson(sendChatMsg.messageImageInfo), HashMap.class);
        // msg_type comes from the layout and replaces any msg_type copied from the info. Other
        // layouts keep whatever value the info held.
        if (sendChatMsg.layoutType == R.layout.view_item_chat_image
            || sendChatMsg.layoutType == R.layout.view_item_chat_self_image) {//如果是图片
          objectMap.put("msg_type", 2);
        } else if (sendChatMsg.layoutType == R.layout.view_item_chat_self_gif
            || sendChatMsg.layoutType == R.layout.view_item_chat_gif) {//如果是表情包
          objectMap.put("msg_type", 3);
        }
      }
    }
    content.setExtra(objectMap);
    chatGroupMsg.setContent(content);
    return chatGroupMsg;
  }

  /**
   * Returns 0 when the message, its detail or the like-user list is null; otherwise it returns the
   * stored like number, not the list size.
   */
  public static int likeCount(ChatMessage chatMessage) {
    if (chatMessage == null
        || chatMessage.msgDetail == null
        || chatMessage.msgDetail.getLikeUser() == null) {
      return 0;
    }
    return chatMessage.msgDetail.getLikeNum();
  }

  @Override public String toString() {
    return "ChatMessage{" +
        "from='" + from + '\'' +
        ", to='" + to + '\'' +
        ", name='" + name + '\'' +
        ", content='" + content + '\'' +
        ", tipContent=" + tipContent +
        ", type=" + type +
        ", id=" + id +
        ", time=" + time +
        ", replyTo=" + replyTo +
        ", status=" + status +
        ", duration=" + duration +
        ", author=" + author +
        ", vip=" + vip +
        ", isOnline=" + isOnline +
        ", allDuration=" + allDuration +
        ", chatCommandStr='" + chatCommandStr + '\'' +
        ", sourceFrom='" + sourceFrom + '\'' +
        ", location='" + location + '\'' +
        ", canceled=" + canceled +
        ", uid='" + uid + '\'' +
        ", msgDetail=" + msgDetail +
        ", issOffical=" + issOffical +
        ", messageName='" + messageName + '\'' +
        ", localRandom=" + localRandom +
        ", users=" + users +
        ", messageImageInfo=" + messageImageInfo +
        ", extra='" + extra + '\'' +
        ", chatMsgScene=" + chatMsgScene +
        ", lyricId=" + lyricId +
        ", isUpload=" + isUpload +
        '}';
  }
}
