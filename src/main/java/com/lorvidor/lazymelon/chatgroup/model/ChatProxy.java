/*
 * Declares the operations a chat screen offers to its message components: reply navigation,
 * sending and resending text, likes and welcomes, sharing, red packets, the lyric panel,
 * personal-info popups, group-info updates and login, update and destroy hooks. popReply and
 * onTextSend each come in two overloads taking different inputs.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public interface ChatProxy {

  void hideReplyNav();

  void readReply(ChatMessage replyTo);

  void popReply(String contentId, String userId);

  void popReply(ChatMessage replyTo, String sourceFrom);

  void showUserDialog(String from);

  void onTextSend(String text, String extra);

  void onTextSend(String text);

  void onMessageResend(ChatMessage chatMessage);

  void handleLikeMsg(ChatMessage chatMessage);

  void addDisposable(Disposable disposable);

  void refresh();

  void showShare();

  void shareVoice(ChatMessage message);

  int getLogMessageType(ChatMessage chatMessage);

  void showReplyNav();

  void applyLike(ChatMessage chatMessage, int[] src, String sourceFrom);

  ChatListComponent getChatListComponent();

  void popLyricPanel(Music music, boolean showBack, String music_type,
      HashMap<String, String> value);

  void requestPersonalInfoPop();

  void showPersonalInfoPop(RecommondUserInfoData personalInfoPop);

  void updateGroupInfoBean(ChatGroup.GroupInfosBean groupInfo);

  void handleWelcomedMsg(ChatMessage chatMessage);

  void showOpenRedPacketDialog(int type, ChatMessage chatMessage);

  void intentToMyRedPacketList(ChatMessage chatMessage);

  void showLottieAnimator();

  void onLogin();

  void onUpdate();

  void onDestory();

  void showMsgWaringDialog(String s);
}
