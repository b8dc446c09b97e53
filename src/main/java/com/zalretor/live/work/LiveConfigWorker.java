/*
 * Runs LiveConfig.fetchLiveConfig on the io scheduler when the work runs and reports success once
 * that call returns; an exception thrown from it makes the Single fail instead.
 */
package com.zalretor.live.work;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.zalretor.live.utils.LiveConfig;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LiveConfigWorker extends AbsWorker {

  public LiveConfigWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Single<Result> createSingle(Object data) {
    return Single.just(true).map(
        new Function<Boolean, Result>() {
          @Override
          public Result apply(Boolean o) throws Exception {
            // This is called synchronously inside map, so the Result is produced only after the
            // fetch has returned.
            LiveConfig.fetchLiveConfig();
            return Result.success();
          }
        }
    ).subscribeOn(Schedulers.io());

  }

  public static boolean loaded;

  @Override
  public Object getData() {
    return null;
  }
}
