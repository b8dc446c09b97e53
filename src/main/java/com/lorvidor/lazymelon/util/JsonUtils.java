/*
 * Converts objects to JSON strings and back, either directly or through single-value observables.
 */
package com.lorvidor.lazymelon.util;

import java.util.HashMap;

import com.google.gson.Gson;

import io.reactivex.Observable;

import org.json.JSONObject;

/*
*  JSON转换
* */
public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Serialisation runs on subscription; the observable emits one string and then completes, and
     * a thrown exception is delivered through onError.
     */
    public static Observable<String> toJsonObservable(Object object) {
        return Observable.create(emitter -> {
            emitter.onNext(new Gson().toJson(object));
            emitter.onComplete();
        });
    }

    /**
     * Chosen when the argument's static type is this HashMap; it serialises through org.json
     * instead of Gson.
     */
    public static Observable<String> toJsonObservable(HashMap<String, Object> data) {
        return Observable.create(emitter -> {
            emitter.onNext(new JSONObject(data).toString());
            emitter.onComplete();
        });
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
