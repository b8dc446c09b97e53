/*
 * Request body for adding a chat message, turned into JSON by Gson in ChatPresenter for both text
 * and audio sends. The constructor fills the ids, type and content; the chained setters add md5,
 * duration and comment ids. Boxed fields left null are omitted by a default Gson instance, and a
 * non-null comment_id is what marks an audio send as a reply.
 */
package com.lorvidor.lazymelon.chat.pojo;

import java.io.File;

/***
 * 聊天类
 */
public class AddMsgReq {
    long uid;

    Long room_id;
    int msg_type;
    String content;
    File audio_file;
    String md5;
    Integer duration;
    File pic_file;
    File video_file;
    Long comment_id;
    long t_uid;
    Long root_comment_id;

    public AddMsgReq(long uid, long t_uid, Long room_id, int msg_type, String content) {
        this.uid = uid;
        this.t_uid = t_uid;
        this.room_id = room_id;
        this.msg_type = msg_type;
        this.content = content;
    }

    public AddMsgReq() {
    }

    /**
     * Each setter returns this, so calls can be chained onto the constructor.
     */
    public AddMsgReq setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public AddMsgReq setDuration(Integer duration) {
        this.duration = duration;
        return this;
    }

    public AddMsgReq setComment_id(Long comment_id) {
        this.comment_id = comment_id;
        return this;
    }

    public AddMsgReq setRoot_comment_id(Long root_comment_id) {
        this.root_comment_id = root_comment_id;
        return this;
    }

    /**
     * ChatPresenter passes this as the duration of a logged audio success.
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * Never returns null; missing content reads as an empty string.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    public Long getComment_id() {
        return comment_id;
    }
}
