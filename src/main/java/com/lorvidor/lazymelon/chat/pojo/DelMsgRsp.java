/*
 * Delete result fields: an error code and its message.
 */
package com.lorvidor.lazymelon.chat.pojo;

public class DelMsgRsp {
    long err_code;
    String err_msg;
}
