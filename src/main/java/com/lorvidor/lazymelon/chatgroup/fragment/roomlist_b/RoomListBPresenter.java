package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomListPresenter;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;

import io.reactivex.functions.Consumer;

/**
 * Variant B of the list: load() fetches only the tabs (with the banners); each tab's page loads
 * its own groups.
 */
public class RoomListBPresenter extends RoomListPresenter {

  @Override
  public void load() {
    mView.loadingStart();
    loadBanner();
    request(api().getClassifyList(params(null, null)), new Consumer<RoomInfo>() {
      @Override
      public void accept(RoomInfo roomInfo) {
        mView.loadingEnd(roomInfo);
      }
    }, new Runnable() {
      @Override
      public void run() {
        mView.failed();
      }
    });
  }
}
