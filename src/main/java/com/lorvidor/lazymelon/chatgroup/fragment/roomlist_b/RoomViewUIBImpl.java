package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomViewImpl;
import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

/**
 * Shows what the list presenter reports on RoomListBFragment: tabs, banners, the network state,
 * the random group and the like count.
 */
public class RoomViewUIBImpl extends RoomViewImpl {

  private final RoomListBFragment fragment;

  public RoomViewUIBImpl(RoomListBFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void loadingEnd(RoomInfo roomInfo) {
    fragment.netResume();
    fragment.resetTab(roomInfo.getTabs());
    fragment.loadingEnd(roomInfo);
  }

  @Override
  public void failed() {
    fragment.netError();
  }

  @Override
  public void loadBannerSuccess(BannerModel model) {
    fragment.setBanner(model.getBanners());
  }

  @Override
  public void loadBannerFailed(Exception exception) {
    fragment.setBanner(null);
  }

  @Override
  public void groupRandomChoose(ChatGroup chatGroup) {
    fragment.dismissRandomChooseRoomDialog(true, chatGroup);
  }

  @Override
  public void groupRandomChooseFailed() {
    fragment.dismissRandomChooseRoomDialog();
    Toaster.show(AppManger.getInstance().getApp(),
        AppManger.getInstance().getApp().getString(R.string.square_show_random_error));
  }

  @Override
  public void refreshLikeNum(GroupLikeNum likeNum) {
    fragment.setFlowerNum((int) likeNum.getLike_num());
  }
}
