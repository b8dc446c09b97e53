/*
 * Lists content_type values and the row types given to command messages: ChatGroupMsg parses text,
 * voice, tips and time content, and maps operations such as recall or welcome onto the others.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageType {

    int MESSAGE_TYPE_TXT = 1;

    int MESSAGE_TYPE_VOICE = 3;

    int MESSAGE_TYPE_TIPS = 4;
    int MESSAGE_TYPE_LIKE_TIPS =8;


    int MESSAGE_TYPE_TIME = 6;
    // 点赞
    int MESSAGE_TYPE_LIKE = 7;

    int MESSAGE_TYPE_RED_PACKET_BANNER = 10;

    // 撤回
    int MESSAGE_TYPE_RECALL = 14;
    // 移除群聊
    int MESSAGE_TYPE_REMOVE = 13;
    int MESSAGE_TYPE_PERSONAL_INFO = 11;

    // 迎新
    int MESSAGE_TYPE_WELCOME = -1;
    // 已迎新过
    int MESSAGE_TYPE_WELCOMED = 12;
}
