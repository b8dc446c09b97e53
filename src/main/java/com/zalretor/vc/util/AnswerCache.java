/*
 * Keeps answer results in memory for each logged-in user and prefetches the ones still unknown for
 * a list of videos. Reads and writes key the outer map by the current user id and the inner map by
 * question id as a string, and both do nothing while no user is logged in. prefetchAnswers
 * collects the card ids whose cached answer is missing or has state 0 and sends them in one
 * request. It then stores each returned answer under its own qid, with the work running on the
 * shared default executor. The single instance is reached through getInstance.
 */
package com.zalretor.vc.util;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.api.VcApi;
import com.zalretor.vc.network.entity.AnswerDetailResp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerCache {

    // user id -> (question id -> answer)
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AnswerDetailResp>> answers = new ConcurrentHashMap<>();


    /**
     * The nested holder class is initialised on the first getInstance call, so the JVM creates the
     * instance lazily and exactly once.
     */
    private static final class Holder {
        private static AnswerCache instance = new AnswerCache();
    }

    public static AnswerCache getInstance() {
        return AnswerCache.Holder.instance;
    }

    /**
     * Returns null when logged out, when the user has no map yet, or when the id is absent; the id
     * must be in the string form putAnswer used, for example "42" for question 42.
     */
    public AnswerDetailResp getAnswer(String id) {
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            return null;
        }
        String userId = UserInfoManager.getUserId(AppManger.getInstance().getApp());
        if (!answers.containsKey(userId)) {
            return null;
        }
        ConcurrentHashMap<String, AnswerDetailResp> answerMap = answers.get(userId);
        if (answerMap == null) {
            return null;
        }
        return answerMap.get(id);
    }

    public void putAnswer(String id, AnswerDetailResp data) {
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            return;
        }
        String userId = UserInfoManager.getUserId(AppManger.getInstance().getApp());
        // If two threads make the first write for the same user at once, putIfAbsent keeps
        // whichever inner map arrived first, so both writes land in the same map.
        if (!answers.containsKey(userId) || answers.get(userId) == null) {
            answers.putIfAbsent(userId, new ConcurrentHashMap<>());
        }
        answers.get(userId).put(id, data);
    }

    public void prefetchAnswers(final List<VideoData> videos) {
        if (videos == null) {
            return;
        }
        // The scan runs on the executor when the chain is subscribed, and it reads the cache for
        // the user who is logged in at that moment.
        Observable.create(new ObservableOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i) == null || videos.get(i).getVcCard() == null || videos.get(i).getVcCard().getId() == 0) {
                        continue;
                    }
                    AnswerDetailResp resp = getAnswer("" + videos.get(i).getVcCard().getId());
                    // An answer with state 0 is treated like a missing one and requested again;
                    // null videos, cards without a VC card and cards with id 0 were skipped above.
                    if (resp == null || resp.getState() == 0) {
                        jsonArray.put(videos.get(i).getVcCard().getId());
                    }
                }
                emitter.onNext(jsonArray);
                emitter.onComplete();
            }
        }).flatMap(new Function<JSONArray, ObservableSource<RealRsp<List<AnswerDetailResp>>>>() {
            @Override
            public ObservableSource<RealRsp<List<AnswerDetailResp>>> apply(JSONArray jsonArray) throws Exception {
                // When there is nothing to request, an empty response is built locally so the
                // chain still emits and completes without a network call.
                if (jsonArray == null || jsonArray.length() == 0) {
                    return Observable.just(new RealRsp<>("", "A0000", System.currentTimeMillis(), new ArrayList<>()));
                }
                JSONObject object = new JSONObject();
                // The id array is serialised to a string under qids, so ids 12 and 15 are sent as
                // the string "[12,15]" and not as a nested array.
                object.put("qids", jsonArray.toString());
                return Speedy.get()
                        .appendObservalApi(VcApi.class)
                        .fetchAnswerDetailList(object.toString());
            }
        }).subscribeOn(Schedulers.from(UiThreadPool.getInstance().getDefaultExecutor()))
                .observeOn(Schedulers.from(UiThreadPool.getInstance().getDefaultExecutor()))
                .subscribe(new Observer<RealRsp<List<AnswerDetailResp>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RealRsp<List<AnswerDetailResp>> t) {
                        // Each answer is stored through putAnswer under its own qid and for
                        // whoever is logged in when the response arrives; if no one is logged in,
                        // nothing is stored.
                        if (t == null || t.data == null || t.data.isEmpty()) {
                            return;
                        }
                        for (AnswerDetailResp resp : t.data) {
                            if (resp == null) {
                                continue;
                            }
                            putAnswer("" + resp.getQid(), resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
