/*
 * Singleton presenter whose stopRoom sends a StopRoomRequest for a show as JSON through RoomApi.
 * It registers the subscription with addSubscribe once subscribed and unwraps the RealRsp to its
 * RoomStopResponse.
 */
package com.zalretor.live.business.pushstream.api;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.stream.RoomStopResponse;
import com.zalretor.live.network.entity.stream.StopRoomRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class StopRoomApi extends BasePresenter {

    private RoomApi apiService = Speedy.get().appendObservalApi(RoomApi.class);

    public static StopRoomApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Observable<RoomStopResponse> stopRoom(long showId) {
        // Returns null, not an Observable, when RoomApi could not be created.
        if (apiService == null) { return null; }
        Gson gson = new Gson();
        return apiService.stopRoom(gson.toJson(new StopRoomRequest(showId)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The cast is needed because the raw Consumer receives the Disposable as
                        // Object.
                        addSubscribe((Disposable) o);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractData((RealRsp<RoomStopResponse>) o);
                    }

                    public RoomStopResponse extractData(RealRsp<RoomStopResponse> rsp) throws Exception {
                        // A missing wrapper or missing data becomes an IllegalArgumentException
                        // delivered to onError, so onNext never sees a null response.
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call.
     */
    static class InstanceHolder {
        public static final StopRoomApi INSTANCE = new StopRoomApi();
    }
}
