/*
 * Lists the values stored under the "msg_type" extra key, which select a specialised parser within
 * a content type.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageSubType {

    int TYPE_NONE = 0;
    int TYPE_MSG_RED_PACKET = 1;
    int TYPE_MSG_IMAGE = 2;
    int TYPE_MSG_GIF = 3;
    // 歌词消息
    int TYPE_MSG_MUSIC = 4;
}
