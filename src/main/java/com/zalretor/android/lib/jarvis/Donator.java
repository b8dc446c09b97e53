/*
 * Singleton registry of Captain instances whose notice streams are merged into one Observable.
 * initCaptain first does a blocking collect of each Captain's notice Observable from the in-memory
 * list. It then zips them, so each emission is an Object[] holding one item per Captain in list
 * order.
 */
package com.zalretor.android.lib.jarvis;

import com.zalretor.android.lib.jarvis.compat.Singleton;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Captain 的领导
 * 监听
 */

public final class Donator {
    private static Singleton<Donator> singleton = new Singleton<Donator>() {
        @Override
        protected Donator create() {
            return new Donator();
        }
    };

    private final List<Captain> captains = new ArrayList<>(3);

    private Donator(){}

    static Donator get() {
        return singleton.get();
    }

    void destroy(){
        singleton.destory();
        captains.clear();
    }

    public Observable<Object> initCaptain(){
        List<Observable<Captain>> notices = Observable.fromIterable(captains)
                .map(new Function<Captain, Observable<Captain>>() {
                    @Override
                    public Observable<Captain> apply(Captain captain) throws Exception {
                        return captain.notice();
                    }
                }).toList().blockingGet();
        // 等待所有 Captain 都发出通知后合并为一个结果
        return Observable.zip(notices, new Function<Object[], Object>() {
            @Override
            public Object apply(Object[] results) throws Exception {
                return results;
            }
        });
    }
}
