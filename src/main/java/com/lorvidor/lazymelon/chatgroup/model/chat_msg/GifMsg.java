/*
 * Handles text-type messages whose msg_type is 3: parse chooses the GIF layout for the sender and
 * reads the image info from the extra JSON.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

@ChatMsgType(mainType = 1, subType = 3)
public class GifMsg extends ChatGroupMsg{

    public GifMsg() {
        super();
    }

    @Override
    public void parse(ChatMessage chatMessage, boolean mySelf, String content) {
        super.parse(chatMessage, mySelf, content);
        chatMessage.layoutType = mySelf ? R.layout.view_item_chat_self_gif
                : R.layout.view_item_chat_gif;
        chatMessage.messageImageInfo =
                gson.fromJson(content, MessageResourceInfo.class);
    }

    @Override
    public GifMsg build(ChatContent chatContent, ChatObj chatObj) {
        super.build(chatContent, chatObj);
        // Set here because the base build leaves content_type untouched.
        setContent_type(1);
        chatContent.setBody(AppManger.getInstance().getApp()
                .getString(R.string.gift_default_hint));
        // Writing 3 makes attachText route this message back to this class when it is parsed,
        // because attachText uses msg_type as the subtype.
        getContent().getExtra().put("msg_type", 3);
        return this;
    }
}
