/*
 * Implements IChatGroupManager with the same request bodies, unwrapping and threading as
 * ChatManagerMQTT, but against other ChatRoomApi endpoints: getChatRoomConfigs, exitChatroom,
 * removeGroupUser, likeMsg and sendWelcomeMsg. fetchConfig serializes a map via JsonUtils, the
 * quit and kick bodies are org.json objects, the like body is Gson JSON, and the welcome id goes
 * out unchanged. Only doKickUser sets subscribeOn and observeOn itself.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroupLikeModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoomConfig;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManagerRong implements IChatGroupManager{

    @Override
    public Observable<ChatRoomConfig> fetchConfig(String id) {
        Log.i("xgroup---","IChatGroupManager fetchConfig = rong");
        HashMap<String,Object> requestBean = new HashMap<>();
        requestBean.put("group_id",id);
        // flatMap starts the config request only after JsonUtils emits the serialized {"group_id":
        // id} string; a serialization error ends the stream first.
        return JsonUtils.toJsonObservable(requestBean).flatMap(new Function<String, ObservableSource<ChatRoomConfig>>() {
            @Override
            public ObservableSource<ChatRoomConfig> apply(String s) throws Exception {
                return Speedy.get().appendObservalApi(ChatRoomApi.class).getChatRoomConfigs(s).map(new Function<RealRsp<ChatRoomConfig>, ChatRoomConfig>() {
                    @Override
                    public ChatRoomConfig apply(RealRsp<ChatRoomConfig> chatRoomConfigRealRsp) throws Exception {
                        // A null data here becomes a NullPointerException in onError, since RxJava
                        // 2 rejects null returned from map.
                        return chatRoomConfigRealRsp.data;
                    }
                });
            }
        });
    }

    @Override
    public Observable<Object> quitRoom(String zid) {
        Log.i("xgroup---","IChatGroupManager quitRoom = rong");
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is group_id even though the parameter is named zid; if put fails, the error
            // is printed and the body goes out without the key.
            jsonObject.put("group_id",zid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Speedy.get()
            .appendObservalApi(ChatRoomApi.class)
            .exitChatroom(jsonObject.toString())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {

                }
            })
            .map(new Function<RealRsp<Object>, Object>() {
                @Override
                public Object apply(RealRsp<Object> objectRealRsp) throws Exception {
                    // Subscribers receive the RealRsp wrapper itself, so success here means only
                    // that a response was parsed.
                    return objectRealRsp;
                }
            });
    }

    @Override
    public Observable<KickResult> doKickUser(String groupId, long removeUid) {
        Log.i("xgroup---","IChatGroupManager doKickUser = rong");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id",groupId);
            jsonObject.put("remove_uid",removeUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs on io; the map below runs on the main thread because it follows
        // observeOn.
        return Speedy.get().appendObservalApi(ChatRoomApi.class)
            .removeGroupUser(jsonObject.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<RealRsp<KickResult>, KickResult>() {
                @Override
                public KickResult apply(RealRsp<KickResult> kickResultRealRsp)
                    throws Exception {
                    // A null response fails with the fixed kick-failed message. A response with
                    // null data gives an IllegalArgumentException carrying rsp.msg, which may
                    // itself be null. Both arrive in onError.
                    if (kickResultRealRsp == null || kickResultRealRsp.data == null){
                        if (kickResultRealRsp != null){
                            throw new IllegalArgumentException(kickResultRealRsp.msg);
                        }
                        throw new IllegalArgumentException("踢出失败，请稍后重试");
                    }
                    return kickResultRealRsp.data;
                }
            });
    }

    @Override
    public Observable<MsgDetailResponse.MsgInfosBean> sendLikeMsg(ChatGroupLikeModel chatGroupLikeModel) {
        return Speedy.get()
            .appendObservalApi(ChatRoomApi.class)
            .likeMsg(new Gson().toJson(chatGroupLikeModel))
            .map(new Function<RealRsp<MsgDetailResponse.MsgInfosBean>, MsgDetailResponse.MsgInfosBean>() {
                @Override
                public MsgDetailResponse.MsgInfosBean apply(
                    RealRsp<MsgDetailResponse.MsgInfosBean> rsp)
                    throws Exception {
                    return rsp.data;
                }
            });
    }

    @Override
    public Observable<RealRsp<Object>> sendWelcome(String id) {
        // The id string is the request body as it is, and the RealRsp is returned unwrapped.
        return Speedy.get().appendObservalApi(ChatRoomApi.class).sendWelcomeMsg(id);
    }
}
