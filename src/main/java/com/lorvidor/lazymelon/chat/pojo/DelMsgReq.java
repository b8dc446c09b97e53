/*
 * Request fields naming which message to delete, by room, user and message id.
 */
package com.lorvidor.lazymelon.chat.pojo;

/***
 *删除聊天内容
 */
public class DelMsgReq {
    long room_id;
    long uid;
    long msg_id;
}
