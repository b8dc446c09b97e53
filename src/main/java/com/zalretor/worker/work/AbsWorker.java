package com.zalretor.worker.work;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A worker whose work is a Single: getData gives its argument, the Single's value is the result.
 * It is subscribed on WorkManager's background executor; stopping the worker disposes it.
 */
public abstract class AbsWorker extends ListenableWorker {

    private Disposable running;

    public AbsWorker(@NonNull Context ctx, @NonNull WorkerParameters workerParams) {
        super(ctx, workerParams);
    }

    public abstract <T> T getData();

    public abstract Single<Result> createSingle(Object data);

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        final SettableFuture<Result> future = SettableFuture.create();
        running = createSingle(getData())
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) {
                        future.set(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        future.setException(throwable);
                    }
                });
        return future;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (running != null) {
            running.dispose();
        }
    }
}
