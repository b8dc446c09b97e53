/*
 * Wraps Gson for object-to-JSON conversion in both directions and offers an Rx Observable that
 * serializes a map with org.json.
 */
package com.lorvidor.lazymelon.commonlib;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonUtils {

    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }


    public static Observable<String> toJsonObservable(final HashMap<String, Object> map) {

        // Serialization runs at subscription, once per subscriber, and reads the map as it is at
        // that moment; an exception thrown here reaches onError.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                e.onNext(new JSONObject(map).toString());
                e.onComplete();
            }
        });

    }

    public static <T> T fromJson(String src, Class<T> type) {
        return new Gson().fromJson(src, type);
    }
}
