/*
 * Handles voice chat messages of main type 3, picking the self or other voice layout when parsing
 * and sending them as content type 3 with an extra "msg_type" of 0.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;

@ChatMsgType(mainType = 3)
public class VoiceMsg extends ChatGroupMsg {

    @Override
    public void parse(ChatMessage chatMessage, boolean isSelf, String jsonMessage) {
        super.parse(chatMessage, isSelf, jsonMessage);
        // isSelf alone decides the layout; the JSON content plays no part in this choice.
        if (isSelf) {
            chatMessage.layoutType =R.layout.view_item_chat_self_voice;
        } else {
            chatMessage.layoutType =R.layout.view_item_chat_voice;
        }
    }


    @Override
    public VoiceMsg build(ChatContent content, ChatObj chatObj) {
        super.build(content, chatObj);
        setContent_type(3);
        getContent().getExtra().put("msg_type", 0);
        return this;
    }

}
