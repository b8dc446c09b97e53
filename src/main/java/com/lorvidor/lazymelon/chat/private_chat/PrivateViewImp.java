/*
 * Declares the callbacks a private-chat screen exposes: appending, updating and recalling
 * messages, showing user info, sending text and images, ban state, dialogs, toasts and the entry
 * source.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatObj;
import com.lorvidor.lazymelon.view.ChatImageUploader;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;

import java.io.File;
import java.util.List;

public interface PrivateViewImp {

    void refresh();

    ChatImageUploader.UploadCallback createPhotoPickListener();

    void loadFinish();

    void flushUser(AuthorInfoRsp user);

    void showUserDialog(String userId);

    void appendMsg(ChatGroupMsg msg);

    void appendMsg(List<ChatGroupMsg> list);

    /**
     * Takes a list of message ids at once, so several messages can be recalled in one call.
     */
    void recallMsgs(List<String> msg_id);

    void updateMsg(ChatGroupMsg msg);

    ChatObj buildToUser();

    void sendImage(File localFile, ChatImageUploader.UploadCallback callback);

    void sendTextMsg(String text, String style);

    boolean checkBanned();

    void setBanned(int act);

    void showDangerMsgDialog();

    void showToast(String msg);

    int getEnterSource();
}
