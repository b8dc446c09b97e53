/*
 * Group operations returned as RxJava Observables. ChatManagerMQTT and ChatManagerRong implement
 * them with the same request bodies against different ChatRoomApi endpoints.
 */
package com.lorvidor.lazymelon.chatgroup;

import com.lorvidor.lazymelon.chatgroup.model.ChatGroupLikeModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoomConfig;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

public interface IChatGroupManager {

    Observable<ChatRoomConfig> fetchConfig(String id);

    Observable<Object> quitRoom(String zid);

    Observable<KickResult> doKickUser(String groupId, long removeUid);

    Observable<MsgDetailResponse.MsgInfosBean> sendLikeMsg(ChatGroupLikeModel chatGroupLikeModel);

    Observable<RealRsp<Object>> sendWelcome(String id);

}
