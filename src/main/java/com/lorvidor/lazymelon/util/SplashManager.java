package com.lorvidor.lazymelon.util;

import com.lorvidor.lazymelon.param.SplashResponse;
import com.zalretor.cloud.Cloud;

import io.reactivex.Observable;

/**
 * The splash picture comes with the cloud config (key "splash", fetched on the first start and
 * kept by Cloud); no splash set is an error, so the splash goes straight on to the main screen.
 */
public class SplashManager {
    public static final String KEY = "splash";

    public static Observable<SplashResponse> fetchSplash() {
        return Observable.fromCallable(() -> {
            SplashResponse response = Cloud.get().get(KEY, SplashResponse.class);
            if (response == null) {
                throw new IllegalStateException("no splash set");
            }
            return response;
        });
    }
}
