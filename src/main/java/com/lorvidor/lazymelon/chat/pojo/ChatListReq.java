/*
 * Request fields for a chat list: timestamp, room id and target user.
 */
package com.lorvidor.lazymelon.chat.pojo;

public class ChatListReq {
    long timestamp;
    long room_id;
    long t_uid;
}
