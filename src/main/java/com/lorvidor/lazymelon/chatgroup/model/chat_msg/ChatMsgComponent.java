package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;

/** A server chat message: built from content for sending, parsed into the list's ChatMessage when received. */
public interface ChatMsgComponent {
    ChatGroupMsg build(ChatContent chatContent, ChatObj chatObj);

    void parse(ChatMessage chatMessage, boolean self, String content);
}
