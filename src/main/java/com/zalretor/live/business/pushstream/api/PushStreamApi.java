/*
 * Singleton presenter that builds the network calls a streaming host makes for a room: uploading
 * audio, updating the room title or location, fetching room info, top audience, score and income,
 * starting a push, reporting app state and broadcasting voice. Each call serializes a request
 * object to JSON with a new Gson and passes the string to a Speedy interface, either the RoomApi
 * held in a field or a LiveActivityApi fetched per call. Calls that register with addSubscribe do
 * so through doOnSubscribe, so registration happens only once a caller subscribes. Several calls
 * also map the RealRsp wrapper down to its data. Nothing here subscribes or picks schedulers.
 */
package com.zalretor.live.business.pushstream.api;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.AppStateReq;
import com.zalretor.live.network.entity.BroadcastVoiceReq;
import com.zalretor.live.network.entity.BroadcastVoiceResp;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomInfoReq;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.TopRoomAudienceReq;
import com.zalretor.live.network.entity.UpdateRoomReq;
import com.zalretor.live.network.entity.audio.UploadAudioResponse;
import com.zalretor.live.network.entity.score.RoomScoreRequest;
import com.zalretor.live.network.entity.score.RoomScoreResponse;
import com.zalretor.live.network.entity.stream.IncomeRequest;
import com.zalretor.live.network.entity.stream.IncomeResponse;
import com.zalretor.live.network.entity.stream.StartPushRequest;
import com.zalretor.live.network.entity.stream.StartPushResponse;
import com.zalretor.live.network.entity.stream.UploadPicRequest;
import com.zalretor.live.utils.AudioUploader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;

public class PushStreamApi extends BasePresenter {

    /**
     * Created once with the singleton. The methods that use it return null instead of an
     * Observable when it is null, so callers must check before chaining.
     */
    private RoomApi apiService = Speedy.get().appendObservalApi(RoomApi.class);

    public static PushStreamApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Observable<RealRsp<UploadAudioResponse>> uploadAudio(String path, File file) {
        // The request value bundles the file with its MD5 and with the udid and token read from
        // AppManger at call time. The "file" string is passed to AudioUploader along with the
        // path.
        return AudioUploader.upload(file, path, "file",
                new UploadPicRequest(file, FileUtils.readFileMd5(file))
                        .getReqValue(AppManger.getInstance().getM().getUdid_(), AppManger.getInstance().getM().getToken()))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The raw Consumer receives the subscription as Object, so it is cast to
                        // Disposable before addSubscribe records it.
                        addSubscribe((Disposable) o);
                    }
                });
    }


    // update room.
    public Observable<RealRsp<Object>> updateRoom(String title) {
        Gson gson = new Gson();
        // Not passed to addSubscribe and not unwrapped, so the caller gets the raw RealRsp and
        // owns the subscription.
        return Speedy.get().appendObservalApi(LiveActivityApi.class)
                .updateRoom(gson.toJson(new UpdateRoomReq(title)));
    }

    // update room location.
    public Observable<RealRsp<Object>> updateLocation(String province, String city, String longitude) {
        Gson gson = new Gson();
        // Uses the same updateRoom endpoint as updateRoom, with an UpdateRoomReq built through
        // setLocation instead of a title.
        return Speedy.get().appendObservalApi(LiveActivityApi.class)
                .updateRoom(gson.toJson(new UpdateRoomReq().setLocation(province, city, longitude)));
    }

    // get room info.
    public Observable<RoomInfoResponse> getRoomInfo(long showId) {
        if (apiService == null) { return null; }
        Gson gson = new Gson();
        return apiService.getRoomInfo(gson.toJson(new RoomInfoReq(showId)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addSubscribe((Disposable) o);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        // The raw Function forces an unchecked cast of the emitted item to
                        // RealRsp.
                        return extractData((RealRsp<RoomInfoResponse>) o);
                    }

                    public RoomInfoResponse extractData(RealRsp<RoomInfoResponse> rsp) throws Exception {
                        // A null wrapper and null data both become an IllegalArgumentException
                        // that reaches the subscriber's onError, so onNext always gets a non-null
                        // RoomInfoResponse.
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                });
    }

    // start push stream
    public Observable<RealRsp<StartPushResponse>> startPush(int streamLevel, String targetUrl) {
        if (apiService == null) { return null; }
        Gson gson = new Gson();
        return apiService.startPush(gson.toJson(new StartPushRequest(streamLevel, targetUrl)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addSubscribe((Disposable) o);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractData((RealRsp<StartPushResponse>) o);
                    }

                    // Unlike the other mappers, this one keeps the whole RealRsp and rejects only
                    // a null wrapper, so a null data field still reaches onNext.
                    public RealRsp<StartPushResponse> extractData(RealRsp<StartPushResponse> rsp) throws Exception {
                        if (rsp == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp;
                    }
                });
    }

    // get room audience info
    public Observable<RoomAudienceResponse> getTopRoomAudience(long showId, int first_filter_day, int top) {
        if (apiService == null) { return null; }
        Gson gson = new Gson();
        // The request carries showId, first_filter_day and top in that order, and the response is
        // unwrapped to its data the same way as in getRoomInfo.
        return apiService.getTopAudience(gson.toJson(new TopRoomAudienceReq(showId, first_filter_day, top)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addSubscribe((Disposable) o);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractData((RealRsp<RoomAudienceResponse>) o);
                    }

                    public RoomAudienceResponse extractData(RealRsp<RoomAudienceResponse> rsp) throws Exception {
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                });
    }

    // get room score.
    public Observable<RealRsp<RoomScoreResponse>> getRoomScore(long topicId, long roomId) {
        if (apiService == null) { return null; }
        Gson gson = new Gson();
        // RoomScoreRequest receives roomId before topicId, the reverse of this method's
        // parameters. The result is not unwrapped, so callers read RealRsp.data themselves.
        return apiService.getRoomScore(gson.toJson(new RoomScoreRequest(roomId, topicId)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addSubscribe((Disposable) o);
                    }
                });
    }

    public Observable<IncomeResponse> getIncome(long showId, long hostUid) {
        Gson gson = new Gson();
        // Fetches a LiveActivityApi on every call with no null check, unlike the methods that use
        // apiService.
        return Speedy.get().appendObservalApi(LiveActivityApi.class)
                .getIncome(gson.toJson(new IncomeRequest(showId, hostUid)))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        addSubscribe((Disposable) o);
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractData((RealRsp<IncomeResponse>) o);
                    }

                    public IncomeResponse extractData(RealRsp<IncomeResponse> rsp) throws Exception {
                        if (rsp == null || rsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                });
    }

    public Observable<RealRsp<Object>> updateAppState(long showId, int appState) {
        Gson gson = new Gson();
        // Neither this method nor broadcastVoice passes its subscription to addSubscribe.
        return Speedy.get().appendObservalApi(LiveActivityApi.class)
                .updateAppState(gson.toJson(new AppStateReq(showId, appState)));
    }

    public Observable<RealRsp<BroadcastVoiceResp>> broadcastVoice(String content) {
        Gson gson = new Gson();
        return Speedy.get().appendObservalApi(LiveActivityApi.class)
                .broadcastVoice(gson.toJson(new BroadcastVoiceReq(content)));
    }

    /**
     * The nested holder creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    static class InstanceHolder {
        public static final PushStreamApi INSTANCE = new PushStreamApi();
    }
}
