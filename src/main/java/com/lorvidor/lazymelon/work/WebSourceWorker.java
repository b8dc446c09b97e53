/*
 * Background job that calls the offline source cache's fetchSources on the io scheduler and then
 * reports success. An exception thrown by fetchSources surfaces as an error of the Single rather
 * than as success. getData supplies no input and returns null.
 */
package com.lorvidor.lazymelon.work;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WebSourceWorker extends AbsWorker {
    public static boolean initialized = false;

    public WebSourceWorker(@NonNull Context ctx, @NonNull WorkerParameters workerParams) {
        super(ctx, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createSingle(Object data) {
        return Single.just(true)
                .map(new Function<Boolean, ListenableWorker.Result>() {
                    @Override
                    public ListenableWorker.Result apply(Boolean booleans) throws Exception {

                        // Runs synchronously inside map, so success is emitted only after
                        // fetchSources has returned.
                        OfflineSourceCache.getInstance().fetchSources();

                        return ListenableWorker.Result.success();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public <T> T getData() {
        return null;
    }
}
