/*
 * Response fields for an added message: result text, message id and room id.
 */
package com.lorvidor.lazymelon.chat.pojo;

public class AddMsgRsp {
    String resp_msg;
    long msg_id;
    long room_id;

}
