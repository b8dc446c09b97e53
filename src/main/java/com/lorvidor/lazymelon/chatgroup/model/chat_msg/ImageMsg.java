/*
 * Handles text-type messages with msg_type 2: parse selects the own or other image layout and
 * reads the image info from the extra map JSON that attachText passes.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

@ChatMsgType(mainType = 1, subType = 2)
public class ImageMsg extends ChatGroupMsg {

    public ImageMsg() {
        super();
    }

    @Override
    public void parse(ChatMessage chatMessage, boolean mySelf, String content) {
        super.parse(chatMessage, mySelf, content);
        chatMessage.layoutType = mySelf ? R.layout.view_item_chat_self_image
                : R.layout.view_item_chat_image;
        chatMessage.messageImageInfo =
                gson.fromJson(content, MessageResourceInfo.class);
    }

    @Override
    public ImageMsg build(ChatContent chatContent, ChatObj chatObj) {
        super.build(chatContent, chatObj);
        setContent_type(1);
        // Sets the body to the same string resource GifMsg uses, replacing any body the caller
        // passed in chatContent.
        chatContent.setBody(AppManger.getInstance().getApp()
                .getString(R.string.gift_default_hint));
        getContent().getExtra().put("msg_type", 2);
        return this;
    }
}
