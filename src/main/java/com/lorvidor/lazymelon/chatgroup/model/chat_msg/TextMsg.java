/*
 * Handles plain text chat messages under main type 1 with no sub type, choosing a mirrored layout
 * for the user's own messages and tagging outgoing ones with an extra "msg_type" of 0.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;

@ChatMsgType(mainType = 1)
public class TextMsg extends ChatGroupMsg {
    @Override
    public void parse(ChatMessage chatMessage, boolean isSelf, String jsonMessage) {

        super.parse(chatMessage, isSelf, jsonMessage);
        if (isSelf) {
            chatMessage.layoutType =R.layout.view_item_chat_self_txt;
        } else {
            chatMessage.layoutType =R.layout.view_item_chat_txt;
        }
    }

    @Override
    public TextMsg build(ChatContent content, ChatObj chatObj) {
        super.build(content, chatObj);
        setContent_type(1);
        // The 0 here is what separates a text message from a red packet, which shares content type
        // 1 but writes 1.
        getContent().getExtra().put("msg_type", 0);
        return this;
    }
}
