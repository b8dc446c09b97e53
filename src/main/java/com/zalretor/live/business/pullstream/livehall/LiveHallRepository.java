/*
 * Loads live hall data from the server: the room list, one room's details and the banner. Each
 * method wraps its arguments in a request entity, serializes it to JSON with Gson, and passes that
 * string to a Speedy API interface (LiveActivityApi or RoomApi). getRoomList hands back the
 * wrapped RealRsp after composing SchedulerTransformer. The room info and banner calls pass each
 * subscription to the inherited addSubscribe and unwrap the payload, failing the stream when no
 * data arrives.
 */
package com.zalretor.live.business.pullstream.livehall;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.BannerRequest;
import com.zalretor.live.network.entity.BannerResponse;
import com.zalretor.live.network.entity.RoomInfoReq;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomListReq;
import com.zalretor.live.network.entity.RoomListResp;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class LiveHallRepository extends BasePresenter {

  public Observable<RealRsp<RoomListResp>> getRoomList(int channelId, int position, String tag,
      int count, final int flag) {
    RoomListReq request = new RoomListReq(channelId, position, tag, count, flag);
    Observable<RealRsp<RoomListResp>> topShows = Speedy.get().appendObservalApi(LiveActivityApi.class)
        .getTopShows(new Gson().toJson(request));
    // The map passes each response through unchanged, so callers see the raw RealRsp and must
    // check its data themselves. This method never calls addSubscribe, so disposing the
    // subscription is up to the caller.
    return topShows.compose(SchedulerTransformer.<RealRsp<RoomListResp>>create()).map(
        new Function<RealRsp<RoomListResp>, RealRsp<RoomListResp>>() {
          @Override
          public RealRsp<RoomListResp> apply(RealRsp<RoomListResp> realRsp) throws
              Exception {
            return realRsp;
          }
        });

  }

  public Observable<RoomInfoResponse> getRoomInfo(final long showId) {
    RoomInfoReq req = new RoomInfoReq(showId);
    return Speedy.get()
        .appendObservalApi(RoomApi.class)
        .getRoomInfo(new Gson().toJson(req))
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            // Runs at subscribe time, so each subscription is handed to the presenter's
            // addSubscribe. No scheduler operator is applied in this chain, so threading is left
            // to the caller.
            LiveHallRepository.this.addSubscribe(disposable);
          }
        })
        .map(new Function<RealRsp<RoomInfoResponse>, RoomInfoResponse>() {
          @Override
          public RoomInfoResponse apply(RealRsp<RoomInfoResponse> realRsp)
              throws Exception {
            // Throwing inside map ends the stream through onError with "data error", so
            // subscribers get the error in their error handler instead of a null payload.
            if (realRsp == null || realRsp.data == null) {
              throw new IllegalArgumentException("data error");
            }

            return realRsp.data;
          }
        });
  }

  public Observable<BannerResponse> getBanner() {
    BannerRequest req = new BannerRequest();
    return Speedy.get()
        .appendObservalApi(LiveActivityApi.class)
        .getBanner(new Gson().toJson(req))
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            LiveHallRepository.this.addSubscribe(disposable);
          }
        })
        .map(new Function<RealRsp<BannerResponse>, BannerResponse>() {
          @Override
          public BannerResponse apply(RealRsp<BannerResponse> realRsp)
              throws Exception {
            // Same rule as getRoomInfo: a null response or null data becomes an
            // IllegalArgumentException delivered through onError.
            if (realRsp == null || realRsp.data == null) {
              throw new IllegalArgumentException("data error");
            }

            return realRsp.data;
          }
        });
  }

}
