/*
 * Reports a user action to RoomApi as JSON on the io scheduler, at most once per action type while
 * a report is recorded. A type is recorded only when the server answers with code "A0000", and
 * send returns early for recorded types. Subscriptions are kept in a shared CompositeDisposable,
 * and reset clears both the record and pending requests so every type can be reported again.
 */
package com.zalretor.live.utils;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.user.UserActionRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户行为上报工具
 *
 */
public class UserActionReporter {

    /**
     * Collects each request's subscription as it starts so reset can dispose requests still in
     * flight.
     */
    private static io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Synchronized because it is read on the caller's thread and written from the io scheduler.
     */
    private static List<UserActionRequest.ActionType> actionTypes = Collections.synchronizedList(new ArrayList<UserActionRequest.ActionType>());

    public static void send(UserActionRequest.ActionType actionType, long actionValue) {
        if (actionTypes.contains(actionType)) {
            return;
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        UserActionRequest request = new UserActionRequest(actionType, actionValue);
        // The request is serialized here and passed to reportUserAction as a JSON string body.
        String body = gson.toJson(request);
        Speedy.get().appendObservalApi(RoomApi.class)
                .reportUserAction(body)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        compositeDisposable.add(disposable);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<RealRsp<Object>>() {
                    @Override
                    public void accept(RealRsp<Object> objectRealRsp) throws Exception {
                        // Any other response code leaves the type unrecorded, just like a network
                        // error.
                        if ("A0000".equals(objectRealRsp.code)) {
                            actionTypes.add(actionType);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request leaves the type unrecorded so it can be sent again.
                    }
                });

    }

    /**
     * CompositeDisposable.clear disposes the pending requests but leaves the container usable for
     * later sends.
     */
    public static void reset() {
        if (actionTypes != null)
            actionTypes.clear();
        if (compositeDisposable != null)
            compositeDisposable.clear();
    }
}
