/*
 * Background job that logs a PushGuideResult event and then cancels all work tagged
 * "work_push_guide", reporting success. createSingle builds an Rx chain that runs on the io
 * scheduler. Its doOnSubscribe stores the subscription's Disposable in a field, so onStopped can
 * dispose the chain if the worker is stopped before it finishes. getData supplies no input and
 * returns null.
 */
package com.lorvidor.lazymelon.work;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.param.log.PushGuideResult;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PushGuideWorker extends AbsWorker {
    /**
     * Stays null until the chain is subscribed, which is why onStopped checks for null before
     * disposing.
     */
    Disposable disposable;

    public PushGuideWorker(@NonNull Context ctx, @NonNull WorkerParameters workerParams) {
        super(ctx, workerParams);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public Single<ListenableWorker.Result> createSingle(Object data) {
        return Observable.just(true)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        PushGuideWorker.this.disposable = disposable;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Boolean aBoolean) throws Exception {
                        PushGuideResult pushGuideResult = new PushGuideResult(MainApplication.getInstance());
                        EventLogger.getInstance().logEvent(pushGuideResult);
                        // Runs after the event is logged, so cancelling the tagged work cannot
                        // undo the log entry made in this run.
                        WorkManager.getInstance().cancelAllWorkByTag("work_push_guide");
                        return Observable.just(true);
                    }
                })
                .toList()
                .map(new Function<List<Object>, ListenableWorker.Result>() {
                    @Override
                    public ListenableWorker.Result apply(List<Object> objects) throws Exception {
                        return ListenableWorker.Result.success();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Covers both a stop before subscription and a stop after the chain was already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
