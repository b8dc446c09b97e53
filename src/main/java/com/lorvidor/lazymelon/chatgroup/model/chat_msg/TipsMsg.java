/*
 * Handles tip messages of main type 4, shown with a single tips layout and sent as content type 4
 * with an extra "msg_type" of 0.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;

@ChatMsgType(mainType = 4)
public class TipsMsg extends ChatGroupMsg {
    @Override
    public void parse(ChatMessage chatMessage, boolean isSelf, String jsonMessage) {
        super.parse(chatMessage, isSelf, jsonMessage);
        chatMessage.type = 4;
        chatMessage.layoutType = R.layout.chat_group_tips;
        // Replaces whatever time the message carried with the device clock at the moment of
        // parsing.
        chatMessage.time = System.currentTimeMillis();
    }

    @Override
    public TipsMsg build(ChatContent content, ChatObj chatObj) {
        super.build(content, chatObj);
        setContent_type(4);
        getContent().getExtra().put("msg_type", 0);
        return this;
    }
}
