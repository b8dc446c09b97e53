package com.lorvidor.lazymelon.chatgroup.fragment;

import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;

/**
 * A RoomEntryView that ignores every call; views override the calls they handle.
 */
public class RoomViewImpl implements RoomEntryView {
  @Override
  public void groupChatShow(RoomInfo.GroupListBean groupListBean, int position) {
  }

  @Override
  public void groupChatClick(RoomInfo.GroupListBean groupListBean, int position) {
  }

  @Override
  public void groupRandomChoose(ChatGroup chatGroup) {
  }

  @Override
  public void groupRandomChooseFailed() {
  }

  @Override
  public void flushUI() {
  }

  @Override
  public void render(RoomInfo info, int position, boolean flush) {
  }

  @Override
  public void loadingStart() {
  }

  @Override
  public void loadingEnd(RoomInfo roomInfo) {
  }

  @Override
  public void failed() {
  }

  @Override
  public void openChat(RoomInfo info) {
  }

  @Override
  public void loadBannerSuccess(BannerModel model) {
  }

  @Override
  public void loadBannerFailed(Exception exception) {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void refreshLikeNum(GroupLikeNum likeNum) {
  }
}
