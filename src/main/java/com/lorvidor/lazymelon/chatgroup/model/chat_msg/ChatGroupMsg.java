/*
 * Represents one group chat message as exchanged with the server and converts it into a
 * ChatMessage view model. parseMsg and parseCmd fill one cached ChatMessage by running attach
 * steps in a fixed order. For ordinary messages, attachContent derives a subtype from content_type
 * and the extra map and hands off to ChatMsgManager, which re-creates the message as a registered
 * subclass whose parse sets the layout and type-specific fields. build prepares an outgoing
 * message, and subclasses override it to stamp their own content_type and msg_type.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.MessageSubType;
import com.lorvidor.lazymelon.chatgroup.model.MessageType;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ChatGroupMsg implements ChatMsgComponent, Serializable {

    /**
     * Being transient keeps this field out of Java serialization and out of Gson output, so the
     * JSON copy made by ChatMsgManager holds only message data; subclasses use it inside parse.
     */
    protected final transient Gson gson = new Gson();
    /**
     * Shared by every instance in the process: build takes the next value for msg_id, so locally
     * built messages get the ids "0", "1", "2" and so on.
     */
    private static final AtomicLong atomicLong = new AtomicLong();

    // msg_info
    private String msg_id;
    private int content_type;
    // 消息内容，包含消息类型，语音地址等
    private ChatContent content;
    // 消息附加属性
    private Extra extra;

    // from
    private ChatObj from;
    // to
    private ChatObj to;
    // 服务器接受时间
    private long received_time;
    // 消息发送时间
    private long send_time;
    private int direction;

    /*************** 缓存值 ***********/
    @Expose(serialize = false, deserialize = false)
    private ChatMessage chatMessage;

    public ChatGroupMsg() {
    }

    public String getMsg_id() {
        return msg_id;
    }

    public ChatGroupMsg setMsg_id(String msg_id) {
        this.msg_id = msg_id;
        return this;
    }

    public ChatContent getContent() {
        return content;
    }

    public ChatGroupMsg setContent(ChatContent content) {
        this.content = content;
        return this;
    }

    public int getContent_type() {
        return content_type;
    }

    public ChatGroupMsg setContent_type(int content_type) {
        this.content_type = content_type;
        return this;
    }

    public Extra getExtra() {
        return extra;
    }

    public ChatGroupMsg setExtra(Extra extra) {
        this.extra = extra;
        return this;
    }

    public ChatObj getFrom() {
        return from;
    }

    public ChatGroupMsg setFrom(ChatObj from) {
        this.from = from;
        return this;
    }

    public ChatObj getTo() {
        return to;
    }

    public ChatGroupMsg setTo(ChatObj to) {
        this.to = to;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public ChatGroupMsg setDirection(int direction) {
        this.direction = direction;
        return this;
    }


    public long getReceived_time() {
        return received_time;
    }

    public ChatGroupMsg setReceived_time(long received_time) {
        this.received_time = received_time;
        return this;
    }

    public long getSend_time() {
        return send_time;
    }

    public ChatGroupMsg setSend_time(long send_time) {
        this.send_time = send_time;
        return this;
    }

    /**
     * Copies the sender id, plus the avatar and name only when the sender has extra data. With a
     * null sender nothing is written, so a reused ChatMessage keeps its old sender.
     */
    private void attachFrom(ChatMessage chatMessage) {
        if(this.from != null) {
            chatMessage.from = this.from.getId();
            if(from.getExtra() != null) {
                chatMessage.avatar = from.getExtra().getPortrait();
                chatMessage.name = from.getExtra().getName();
            }
        }
    }

    private void attachTo(ChatMessage chatMessage) {
        if(to != null) {
            chatMessage.to = to.getId();
        }
    }


    /**
     * Decides between a lyric voice and a plain voice. Example: an extra of {fileUrl: u, lyric_id:
     * L} sets content to u and dispatches subtype 4 with L as the payload, which reaches MusicMsg
     * at key 30004. Without a usable lyric_id it dispatches subtype 0 with the whole extra as
     * JSON, or with "{}" when there is no extra map.
     */
    private void attachVoice(ChatMessage chatMessage, boolean self) {
        String extra;
        if (content != null && content.getExtra() != null) {
            extra = gson.toJson(content.getExtra());
            ChatContent.ExtraBean extraBean = gson.fromJson(extra,
                    ChatContent.ExtraBean.class);
            if (extraBean != null) {
                chatMessage.content = extraBean.getFileUrl();
                if (!TextUtils.isEmpty(extraBean.getLyric_id())
                        && !TextUtils.equals("null", extraBean.getLyric_id())) {
                    ChatMsgManager.getInstance().parseMsg(this,
                            content_type, MessageSubType.TYPE_MSG_MUSIC, chatMessage, self, extraBean.getLyric_id());
                    // Returning here skips the plain-voice dispatch below, so each voice message
                    // is parsed only once.
                    return;
                }
            }
        } else {
            extra = new JSONObject().toString();
        }
        // 普通语音
        ChatMsgManager.getInstance().parseMsg(this, content_type,
                MessageSubType.TYPE_NONE, chatMessage, self, extra);
    }

    /**
     * Used for text, tips and time content. A missing, zero or non-numeric msg_type keeps the
     * message as plain text with an empty payload; any other number becomes the subtype, and the
     * extra map is passed as JSON. Example: text with msg_type 2.0 gives key 10002, and ImageMsg
     * then reads its image info from that JSON.
     */
    private void attachText(ChatMessage chatMessage, boolean self) {
        if (content != null) {
            chatMessage.content = content.getBody();
            boolean isTextMsgType = true;
            // A msg_type that is not a number throws here, and the exception is ignored, so the
            // message stays plain text.
            try {
                if (content != null && content.getExtra() != null) {
                    if (content.getExtra().get("msg_type") != null &&
                            Double.parseDouble(content.getExtra().get("msg_type").toString()) != 0) {
                        isTextMsgType = false;
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (isTextMsgType) {
                    ChatMsgManager.getInstance().parseMsg(this, content_type, MessageSubType.TYPE_NONE,
                            chatMessage, self, "");
                } else {
                    int subType = (int) Double.parseDouble(content.getExtra().get("msg_type").toString());
                    String extra = gson.toJson(content.getExtra());
                    ChatMsgManager.getInstance().parseMsg(this, content_type, subType,
                            chatMessage, self, extra);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * self is true only when the sender id equals the logged-in user's id, and subclasses use it
     * to pick the self layout. With null content nothing here runs. Content types other than
     * voice, text, tips and time get no subclass parse, but their extra fields are still read
     * below.
     */
    private void attachContent(ChatMessage chatMessage) {
        boolean self = false;
        if(from != null) {
            self = TextUtils.equals(from.getId(), UserInfoManager.getUserId(MainApplication.getInstance()));
        }
        if (content != null) {
            chatMessage.status = content.getStatus();

            if (content_type == MessageType.MESSAGE_TYPE_VOICE) {
                attachVoice(chatMessage, self);
            } else if (content_type == MessageType.MESSAGE_TYPE_TXT) {
                attachText(chatMessage, self);
            } else if (content_type == MessageType.MESSAGE_TYPE_TIPS) {
                attachText(chatMessage, self);
            } else if (content_type == MessageType.MESSAGE_TYPE_TIME) {
                attachText(chatMessage, self);
            }

            // Runs after the type-specific parse for every message that has an extra map, copying
            // the duration, location, cancel flag and reply-to message.
            if(content.getExtra() != null) {
                String extra = gson.toJson(content.getExtra());

                if (!TextUtils.isEmpty(extra)) {
                    ChatContent.ExtraBean extraBean = gson.fromJson(extra, ChatContent.ExtraBean.class);
                    chatMessage.allDuration = extraBean.getDuration();
                    chatMessage.location = extraBean.getLocation();
                    chatMessage.canceled = extraBean.isCanceled();
                    if (!TextUtils.isEmpty(extraBean.getReply_to())) {
                        try {
                            chatMessage.replyTo =  gson.fromJson(extraBean.getReply_to(), ChatMessage.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the "operation" string onto a MessageType; for example, "recall" gives 14. An unknown
     * or missing operation leaves the type that attachBasic copied from content_type, and the
     * "data" value is stored unparsed as chatCommandStr.
     */
    private void attachCmdContent(ChatMessage chatMessage) {
        if (content != null && content.getExtra() != null) {
            String cmd = (String) content.getExtra().get("operation");
            if (TextUtils.equals(cmd, "recall")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_RECALL;
            } else if (TextUtils.equals(cmd, "like_message")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_LIKE;
            } else if (TextUtils.equals(cmd, "welcome")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_WELCOME;
            } else if (TextUtils.equals(cmd, "remove")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_REMOVE;
            } else if (TextUtils.equals(cmd, "red_envelope_display_msg")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_RED_PACKET_BANNER;
            } else if (TextUtils.equals(cmd, "welcome_message")) {
                chatMessage.type = MessageType.MESSAGE_TYPE_WELCOMED;
            }
            chatMessage.chatCommandStr =
                    (String) content.getExtra().get("data");
        }
    }

    /**
     * Sets the row type from content_type, the id from msg_id and the shown time from send_time
     * rather than received_time; comment_desc, when present, becomes sourceFrom.
     */
    private void attachBasic(ChatMessage chatMessage) {
        chatMessage.type = content_type;
        chatMessage.uid = msg_id;
        chatMessage.time = send_time;
        if (content != null && content.getExtra() != null) {
            if (content.getExtra().get("comment_desc") != null) {
                chatMessage.sourceFrom =
                        content.getExtra().get("comment_desc").toString();
            }
        }
    }

    /**
     * 将 chat group msg 转化为 chat message
     */
    public ChatMessage parseMsg() {
        // The cached ChatMessage is reused, so repeated calls return the same object with its
        // fields overwritten, and any field a step skips keeps its earlier value.
        if (chatMessage == null) {
            chatMessage = new ChatMessage();
        }
        attachBasic(chatMessage);
        attachFrom(chatMessage);
        attachContent(chatMessage);
        attachTo(chatMessage);
        return chatMessage;
    }


    /**
     * 将 chat group msg 命令消息转化为 chat message
     */
    public ChatMessage parseCmd() {
        if (chatMessage == null) {
            chatMessage = new ChatMessage();
        }
        attachBasic(chatMessage);
        attachFrom(chatMessage);
        // Must run after attachBasic, because it replaces the type that attachBasic copied from
        // content_type.
        attachCmdContent(chatMessage);
        attachTo(chatMessage);
        return chatMessage;
    }

    /**
     * Uses chatContent itself as the content, creating an empty one when it is null. It guarantees
     * a non-null extra map so that subclasses can put msg_type after calling super. It then
     * addresses the message to chatObj, stamps the current time, sets the current user as sender
     * and assigns the next local id.
     */
    @Override
    public ChatGroupMsg build(ChatContent chatContent, ChatObj chatObj) {

        setContent(chatContent);

        if (getContent() == null) {
            setContent(new ChatContent());

            getContent().setExtra(new HashMap<>());
        }

        if (getContent().getExtra() == null) {
            getContent().setExtra(new HashMap<>());
        }
        setTo(chatObj);


        setSend_time(System.currentTimeMillis());
        setFrom(ChatObj.obtain().buildSelfChatObj());
        setMsg_id("" + atomicLong.getAndIncrement());
        return this;
    }

    /**
     * 返回日志事件中的消息类型名称
     */
    public String getLogEvent() {
        // Gives "text", "photo" or "emoji" for text with msg_type 0, 2 or 3, and "audio" for any
        // voice message. Any other msg_type (such as 1), text without the key, other content types
        // and a null content or extra all yield an empty string; the null case throws and is
        // caught.
        String currentMsgType = "";
        try {
            if (getContent_type() == MessageType.MESSAGE_TYPE_TXT) {
                if (getContent().getExtra().containsKey("msg_type")) {
                    int msgType = (int) Double.parseDouble(getContent().getExtra().get("msg_type").toString());
                    if (msgType == MessageSubType.TYPE_NONE) {
                        currentMsgType = "text";
                    } else if (msgType == MessageSubType.TYPE_MSG_IMAGE) {
                        currentMsgType = "photo";
                    } else if (msgType == MessageSubType.TYPE_MSG_GIF) {
                        currentMsgType = "emoji";
                    } else {
                        return "";
                    }
                }
            } else if (getContent_type() == MessageType.MESSAGE_TYPE_VOICE) {
                currentMsgType = "audio";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentMsgType;
    }



    /**
     * Does nothing here. It is the fallback ChatMsgManager calls when no subclass is registered
     * for a key, and subclasses call it via super before setting their own fields.
     */
    @Override
    public void parse(ChatMessage chatMessage, boolean self, String content) {

    }
}
