/*
 * Handles red-packet chat messages, one of two message kinds sharing main type 1 and set apart by
 * sub type 1 and an extra "msg_type" of 1.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.RedPacketInfo;
import com.zalretor.android.jarvis.R;

@ChatMsgType(mainType = 1, subType = 1)
public class RedPacketMsg extends ChatGroupMsg {
    @Override
    public void parse(ChatMessage chatMessage, boolean isSelf, String jsonMessage) {
        super.parse(chatMessage, isSelf, jsonMessage);
        chatMessage.layoutType =R.layout.view_chat_group_red_packet;
        // The full JSON payload is mapped onto RedPacketInfo, so the red-packet fields must sit at
        // the top level of the message JSON.
        chatMessage.redPacketInfo = gson.fromJson(jsonMessage,
                RedPacketInfo.class);
    }

    @Override
    public RedPacketMsg build(ChatContent content, ChatObj chatObj) {
        super.build(content, chatObj);
        setContent_type(1);
        getContent().getExtra().put("msg_type", 1);
        return this;
    }
}
