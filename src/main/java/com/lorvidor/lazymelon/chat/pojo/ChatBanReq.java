/*
 * Request body naming the target user for a ban lookup or change.
 */
package com.lorvidor.lazymelon.chat.pojo;

public class ChatBanReq {
    long t_uid;
}
