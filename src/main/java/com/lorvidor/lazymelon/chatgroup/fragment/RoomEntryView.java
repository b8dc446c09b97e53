package com.lorvidor.lazymelon.chatgroup.fragment;

import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;

/**
 * What the chat-group list presenter tells its view: list pages, banners, random entry, likes.
 */
public interface RoomEntryView {
  void groupChatShow(RoomInfo.GroupListBean groupListBean, int position);
  void groupChatClick(RoomInfo.GroupListBean groupListBean, int position);
  void groupRandomChoose(ChatGroup chatGroup);
  void groupRandomChooseFailed();
  void flushUI();
  void render(RoomInfo info, int position, boolean flush);
  void loadingStart();
  void loadingEnd(RoomInfo roomInfo);
  void failed();
  void openChat(RoomInfo info);
  void loadBannerSuccess(BannerModel model);
  void loadBannerFailed(Exception exception);
  void onResume();
  void onPause();
  void refreshLikeNum(GroupLikeNum likeNum);
}
