package com.lorvidor.lazymelon.commonlib;

import io.reactivex.q;
import io.reactivex.t;
import io.reactivex.u;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchedulerTransformer {
    /**
     * One pool of four threads, shared by every transformer that create() returns. It is never
     * shut down.
     */
    private static ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    public static  <T> u<T, T> create() {

        return new u<T, T>() {

            @Override
            public t<T> apply(q<T> upstream) {
                return upstream.a(io.reactivex.android.b.a_2.a()).b(io.reactivex.e.a_2.a(ioExecutor));
            }
        };
    }
}
