package com.lorvidor.lazymelon.chatgroup.fragment;

import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the chat-group list for its RoomEntryView: the first page with the banners, a random group,
 * and the user's like count. Answers that arrive after the view is gone are dropped.
 */
public class RoomListPresenter extends BasePresenter<RoomEntryView> {

  protected ChatRoomApi api() {
    return Speedy.get().appendObservalApi(ChatRoomApi.class);
  }

  protected <T> void request(Observable<RealRsp<T>> call, final Consumer<T> onData,
      final Runnable onFail) {
    addSubscribe(call.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<RealRsp<T>>() {
          @Override
          public void accept(RealRsp<T> rsp) throws Exception {
            if (mView == null) {
              return;
            }
            if (rsp != null && rsp.data != null) {
              onData.accept(rsp.data);
            } else {
              onFail.run();
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();
            if (mView != null) {
              onFail.run();
            }
          }
        }));
  }

  protected static String params(String key, Object value) {
    JSONObject json = new JSONObject();
    try {
      if (key != null) {
        json.put(key, value);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json.toString();
  }

  public void load() {
    mView.loadingStart();
    loadBanner();
    request(api().getClassifyList(params(null, null)), new Consumer<RoomInfo>() {
      @Override
      public void accept(RoomInfo roomInfo) {
        mView.render(roomInfo, 0, true);
        mView.loadingEnd(roomInfo);
      }
    }, new Runnable() {
      @Override
      public void run() {
        mView.failed();
      }
    });
  }

  public void loadBanner() {
    request(api().getTopBanners(params(null, null)), new Consumer<BannerModel>() {
      @Override
      public void accept(BannerModel model) {
        mView.loadBannerSuccess(model);
      }
    }, new Runnable() {
      @Override
      public void run() {
        mView.loadBannerFailed(new IllegalStateException("no banners"));
      }
    });
  }

  /**
   * Asks the server for a group to join; a reply without a group id counts as a failure.
   */
  public void randomEnterChatRoom() {
    request(api().getGroupByHeart(params("group_type", "random")), new Consumer<ChatGroup>() {
      @Override
      public void accept(ChatGroup chatGroup) {
        if (chatGroup.getGroup_infos() != null && chatGroup.getGroup_infos().getGroup_id() != null) {
          mView.groupRandomChoose(chatGroup);
        } else {
          mView.groupRandomChooseFailed();
        }
      }
    }, new Runnable() {
      @Override
      public void run() {
        mView.groupRandomChooseFailed();
      }
    });
  }

  /**
   * Only a signed-in user has a like count; a failed request leaves the shown count as it is.
   */
  public void refreshLikeNum() {
    if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
      return;
    }
    request(api().getGroupLikeNum(params(null, null)), new Consumer<GroupLikeNum>() {
      @Override
      public void accept(GroupLikeNum likeNum) {
        mView.refreshLikeNum(likeNum);
      }
    }, new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * The list variants shown here have no voice-room entrance of their own.
   */
  public void showMyVoiceRoomEntrance() {
  }

  /**
   * Group chats give flowers, which need nothing loaded ahead of the first group.
   */
  public void preLoadGift() {
  }
}
