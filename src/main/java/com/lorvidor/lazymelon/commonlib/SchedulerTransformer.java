/*
 * Supplies RxJava transformers that change which threads an Observable chain runs on. mainThread
 * only moves downstream delivery to the Android main thread, while create also subscribes on a
 * shared four-thread pool.
 */
package com.lorvidor.lazymelon.commonlib;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchedulerTransformer {
    /**
     * Shared by every transformer that create returns. At most four threads run upstream work at
     * once, and further work waits in the pool's queue.
     */
    private static ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    /**
     * Results arrive on the main thread; the work runs where it was subscribed.
     */
    public static <T> ObservableTransformer<T, T> mainThread() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public static  <T> ObservableTransformer<T, T> create() {

        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn acts on the upstream wherever it sits in the chain, so swapping the
                // two calls keeps the same result: work runs on the pool and events arrive on the
                // main thread.
                return upstream.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.from(ioExecutor));
            }
        };
    }
}
