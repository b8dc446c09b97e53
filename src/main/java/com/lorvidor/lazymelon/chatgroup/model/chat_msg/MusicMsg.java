/*
 * Handles voice messages that carry a lyric: parse reads a Music object from the lyric_id string
 * passed by attachVoice, and falls back to the plain voice layouts if that string is not valid
 * JSON for it.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.MessageSubType;
import com.lorvidor.lazymelon.chatgroup.model.MessageType;
import com.zalretor.android.jarvis.R;

@ChatMsgType(mainType = 3, subType = 4)
public class MusicMsg extends ChatGroupMsg {

    public MusicMsg() {
        super();
    }


    @Override
    public void parse(ChatMessage chatMessage, boolean mySelf, String content) {
        super.parse(chatMessage, mySelf, content);
        try {
            chatMessage.lyricId = gson.fromJson(content, Music.class);
            chatMessage.layoutType = mySelf ? R.layout.view_item_chat_self_voice_lyric
                    : R.layout.view_item_chat_voice_lyric;
        } catch (Exception e) {
            e.printStackTrace();
            chatMessage.layoutType = mySelf ? R.layout.view_item_chat_self_voice
                    : R.layout.view_item_chat_voice;
        }
    }

    @Override
    public MusicMsg build(ChatContent chatContent, ChatObj chatObj) {
        super.build(chatContent, chatObj);
        setContent_type(MessageType.MESSAGE_TYPE_VOICE);
        // On receipt, attachVoice routes to this class by lyric_id rather than by this msg_type
        // value, so the extra map also needs a lyric_id to arrive here.
        getContent().getExtra().put("msg_type", MessageSubType.TYPE_MSG_MUSIC);
        return this;
    }
}
