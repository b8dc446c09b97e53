/*
 * Operations a private-chat presenter offers, implemented by PrivateChatNativePresenter: pushing
 * messages and user or ban state into the view, loading history and user data, and sending text
 * and voice messages after a content check.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;

import java.io.File;
import java.util.List;

public interface  PrivateChatImp {

    void appendMsg(ChatGroupMsg chatGroupMsg);

    void appendMsg(List<ChatGroupMsg> chatGroupMsg);

    void appendMsg();

    void flushUser(AuthorInfoRsp authorInfoRsp);

    void fetchHistory(String userId, long timeStamp, int change, int page);

    void loadUser(String id);

    void sendMsg(ChatGroupMsg chatGroupMsg, String enter_from);

    void sendMsg(ChatGroupMsg chatGroupMsg, boolean append, String enter_from);

    /**
     * The callback variant lets the caller react once a send succeeds; the presenter's shorter
     * overloads forward here with a null callback.
     */
    void sendMsg(ChatGroupMsg chatMessage, boolean append, String enter_from, PrivateChatNativePresenter.MsgCallBack msgCallBack);

    void updateAudio(File audioFile, int duration);

    void setBanned(int i);

    void recall(List<String> msgIds);

    void showToast(String msg);

    void checkContent(String msgContent);

    int getEnterSource();

}
