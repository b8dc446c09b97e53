/*
 * Models a message's content as a version, a text body, a status and a loose extra map, with
 * ExtraBean as a typed view of that map. ChatGroupMsg copies the status into its view model and
 * reads keys such as "msg_type", "operation" and "data" straight from the map. For voice playback
 * data, location, the cancel flag and reply data, it turns the map into JSON and back into an
 * ExtraBean so it can read typed fields. Setters return this, so a content can be built in one
 * chained expression starting from obtain().
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import java.io.Serializable;
import java.util.HashMap;

public class ChatContent implements Serializable {

    // 版本号
    private int version;
    // 文本体
    private String body;
    private int status;

    /**
     * Values are untyped. ChatGroupMsg reads msg_type by calling Double.parseDouble on its string
     * form, which accepts both an Integer put by a builder ("3") and the Double that Gson produces
     * for numbers read into an Object ("3.0").
     */
    private HashMap<String, Object> extra;


    public static ChatContent obtain() {
        return new ChatContent();
    }

    public int getVersion() {
        return version;
    }

    public ChatContent setVersion(int version) {
        this.version = version;
        return this;
    }

    public String getBody() {
        return body;
    }

    public ChatContent setBody(String body) {
        this.body = body;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public ChatContent setStatus(int status) {
        this.status = status;
        return this;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public ChatContent setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Filled by converting the extra map to JSON and back, so only keys whose names match these
     * fields are picked up; all other keys are dropped.
     */
    public static class ExtraBean implements Serializable {


        /**
         * fileUrl : string
         * type : string
         * size : 0
         * name : string
         * duration : 0
         */
        private String fileUrl;
        // 返回的消息类型
        private String type;
        private long size;
        private String name;

        // 语音时长
        private int duration;

        // 位置
        private String location;
        // 语音是否取消发送
        private boolean canceled;

        private String h5_url;
        private String note_content;
        private String miss_content;
        /**
         * On a voice message, any value other than empty or the text "null" routes the message to
         * MusicMsg, which reads this string as JSON for a Music object.
         */
        private String lyric_id;

        // 消息类型
        private int msg_type;
        // 红包id
        private String red_envelope_id;

        /**
         * Holds a JSON string, not an object. attachContent parses it into a ChatMessage for
         * replyTo and leaves replyTo unset if parsing fails.
         */
        private String reply_to;

        public String getLyric_id() {
            return lyric_id;
        }

        public ExtraBean setLyric_id(String lyric_id) {
            this.lyric_id = lyric_id;
            return this;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public ExtraBean setMsg_type(int msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public String getH5_url() {
            return h5_url;
        }

        public ExtraBean setH5_url(String h5_url) {
            this.h5_url = h5_url;
            return this;
        }

        public String getNote_content() {
            return note_content;
        }

        public ExtraBean setNote_content(String note_content) {
            this.note_content = note_content;
            return this;
        }

        public String getMiss_content() {
            return miss_content;
        }

        public ExtraBean setMiss_content(String miss_content) {
            this.miss_content = miss_content;
            return this;
        }

        public String getRed_envelope_id() {
            return red_envelope_id;
        }

        public ExtraBean setRed_envelope_id(String red_envelope_id) {
            this.red_envelope_id = red_envelope_id;
            return this;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public ExtraBean setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public String getType() {
            return type;
        }

        public ExtraBean setType(String type) {
            this.type = type;
            return this;
        }

        public long getSize() {
            return size;
        }

        public ExtraBean setSize(long size) {
            this.size = size;
            return this;
        }

        public String getName() {
            return name;
        }

        public ExtraBean setName(String name) {
            this.name = name;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public ExtraBean setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public String getLocation() {
            return location;
        }

        public ExtraBean setLocation(String location) {
            this.location = location;
            return this;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public ExtraBean setCanceled(boolean canceled) {
            this.canceled = canceled;
            return this;
        }

        public String getReply_to() {
            return reply_to;
        }

        public ExtraBean setReply_to(String reply_to) {
            this.reply_to = reply_to;
            return this;
        }
    }
}
