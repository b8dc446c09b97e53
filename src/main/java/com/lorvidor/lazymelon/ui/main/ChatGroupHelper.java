/*
 * Installs the app's chat entry points by handing ChatGroupFactory an IChatManager with two routes
 * into ChatGroupActivity. start opens a known group directly. randomStart asks the chat room API
 * for a group of a given type and opens the group that comes back. The random path reports to the
 * caller's RandomGroupImp: it is dismissed after a reply or a failure, and error() is called when
 * the request fails or the reply has no usable group id. The activity opens only if randomGroup is
 * still visible when the reply arrives.
 */
package com.lorvidor.lazymelon.ui.main;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.chatgroup.ChatGroupFactory;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.IChatManager;
import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.RandomGroupImp;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupHelper {

    public static void register() {
        ChatGroupFactory.getInstance().registerChatManager(new IChatManager() {
                                                               @Override
                                                               public void start(Context context, String groupId, String nickName, EMConstant.GroupChatSource groupChatSource,
                                                                                 HashMap<String, String> exts, Music cpParam) {
                                                                   // Forwards the arguments unchanged except that null
                                                                   // is passed as the third argument and nickName moves
                                                                   // after the source.
                                                                   ChatGroupActivity.start(context, groupId, null, groupChatSource, nickName, exts, cpParam);
                                                               }

                                                               @Override
                                                               public void randomStart(final Context context, final String groupType, final RandomGroupImp randomGroup) {
                                                                   // The request body is a JSON object with a single
                                                                   // group_type key, sent as its string form, e.g.
                                                                   // {"group_type":"music"} for a type of music; a
                                                                   // failure to build it is only printed and the
                                                                   // request still goes out.
                                                                   final JSONObject params = new JSONObject();
                                                                   try {
                                                                       params.put("group_type", groupType);
                                                                   } catch (JSONException e) {
                                                                       e.printStackTrace();
                                                                   }
                                                                   // Waits 500 ms before the request. In RxJava 2 this
                                                                   // delay emits on the computation scheduler, so the
                                                                   // flatMap below runs there rather than on the io
                                                                   // scheduler given to subscribeOn; observeOn brings
                                                                   // the results to the main thread for the UI work in
                                                                   // the callbacks.
                                                                   Observable.just(1)
                                                                           .delay(500L, TimeUnit.MILLISECONDS)
                                                                           .flatMap(new Function<Integer, ObservableSource<RealRsp<ChatGroup>>>() {
                                                                               @Override
                                                                               public ObservableSource<RealRsp<ChatGroup>> apply(Integer integer) throws Exception {
                                                                                   // The API observable is created inside flatMap, so
                                                                                   // the call is only made after the delay has elapsed.
                                                                                   return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                                                                           .getGroupByHeart(params.toString());
                                                                               }
                                                                           })
                                                                           .subscribeOn(Schedulers.io())
                                                                           .observeOn(AndroidSchedulers.mainThread())
                                                                           .subscribe(new Observer<RealRsp<ChatGroup>>() {
                                                                               @Override
                                                                               public void onSubscribe(Disposable d) {
                                                                                   // Only a BaseMVPActivity context receives the
                                                                                   // Disposable through addDisposable; with any other
                                                                                   // context nothing in this code keeps it, so the
                                                                                   // request cannot be disposed from here.
                                                                                   if (context instanceof BaseMVPActivity) {
                                                                                       ((BaseMVPActivity) context).addDisposable(d);
                                                                                   }
                                                                               }

                                                                               @Override
                                                                               public void onNext(RealRsp<ChatGroup> chatGroupRealRsp) {
                                                                                   handleGroupResponse(chatGroupRealRsp);
                                                                               }

                                                                               @Override
                                                                               public void onError(Throwable e) {
                                                                                   // On a failure the dialog is dismissed before
                                                                                   // error() is called; without a randomGroup the
                                                                                   // failure is only printed.
                                                                                   e.printStackTrace();
                                                                                   if (randomGroup != null) {
                                                                                       randomGroup.dismiss();
                                                                                       randomGroup.error();
                                                                                   }
                                                                               }

                                                                               // Nothing is done on completion, because onNext and
                                                                               // onError already handle every outcome.
                                                                               @Override
                                                                               public void onComplete() {
                                                                               }

                                                                               // Without a randomGroup the reply is dropped and no
                                                                               // group opens. A reply is usable only when rsp, its
                                                                               // data, group_infos and a non-empty group id are all
                                                                               // present; otherwise error() is called. In either
                                                                               // case randomGroup is dismissed last.
                                                                               public void handleGroupResponse(RealRsp<ChatGroup> rsp) {
                                                                                   if (randomGroup != null) {
                                                                                       if (rsp != null && rsp.data != null && rsp.data.getGroup_infos() != null && !TextUtils.isEmpty(rsp.data.getGroup_infos().getGroup_id())) {
                                                                                           // If the caller hid randomGroup while waiting, a
                                                                                           // usable group is discarded instead of opened.
                                                                                           if (randomGroup.isVisible()) {
                                                                                               HashMap<String, String> exts = new HashMap<String, String>();
                                                                                               // exts carries the requested group type as
                                                                                               // source_type, and the reply's impression id is
                                                                                               // stored on ChatManager before the activity starts
                                                                                               // with the card source.
                                                                                               exts.put("source_type", groupType);
                                                                                               ChatManager.get().setImpr_id(rsp.data.getGroup_infos().getImpr_id());
                                                                                               ChatGroupActivity.start(context, rsp.data.getGroup_infos().getGroup_id(), null, EMConstant.GroupChatSource.card, exts);
                                                                                           }

                                                                                       } else {
                                                                                           randomGroup.error();
                                                                                       }
                                                                                       randomGroup.dismiss();
                                                                                   }
                                                                               }
                                                                           });
                                                               }
                                                           }
        );

    }
}
