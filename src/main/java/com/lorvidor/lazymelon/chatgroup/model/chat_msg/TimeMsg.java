package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.MessageType;
import com.zalretor.android.jarvis.R;

/** The time line between messages (content_type 6), shown as ChatMessage.createTime shows it. */
@ChatMsgType(mainType = MessageType.MESSAGE_TYPE_TIME)
public class TimeMsg extends ChatGroupMsg {
    @Override
    public void parse(ChatMessage chatMessage, boolean isSelf, String jsonMessage) {
        super.parse(chatMessage, isSelf, jsonMessage);
        chatMessage.type = MessageType.MESSAGE_TYPE_TIME;
        chatMessage.layoutType = R.layout.view_item_chat_timeline;
    }
}
