/*
 * Downloads a licence file and loads its bytes into LiveConfig, taking the file's location and
 * checksum from the work input keys "url" and "md5". The download runs as a separate subscription
 * started inside a flatMap, and the work itself completes at once. The download's Disposable is
 * kept in a field, so the success path through handleFile and the error path can both dispose it
 * when they finish. On either failure path LiveConfig's bytes are set to null.
 */
package com.zalretor.live.work;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.LiveAudioFiles;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.IOException;

public class LicenceWorker extends AbsWorker {

  private Disposable disposable;

  public LicenceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Single<Result> createSingle(Object data) {
    // The cast accepts null, which is what getData returns here; loadLicence ignores the argument
    // and reads its input from the work data instead.
    return loadLicence((EmptyResult) data);
  }

  @Override
  public Object getData() {
    return null;
  }

  public Single<Result> loadLicence(EmptyResult not) {

    // Data.getString returns null for a missing key, so url and md5 may be null when passed to the
    // download.
    Data inputData = getInputData();
    final String url = inputData.getString("url");
    final String md5 = inputData.getString("md5");

    return Single.just(true)
        .flatMap(new Function<Boolean, SingleSource<? extends Result>>() {
          @Override
          public SingleSource<? extends Result> apply(Boolean aBoolean) throws Exception {

            LiveAudioFiles.downloadVerifiedFile(url, md5, ".lic")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                  @Override
                  public void onSubscribe(Disposable d) {
                    // Kept so that onError and handleFile can dispose the subscription once it
                    // ends.
                    disposable = d;
                  }

                  @Override
                  public void onSuccess(String path) {
                    handleFile(path);
                  }

                  @Override
                  public void onError(Throwable e) {
                    LiveConfig.setBytes(null);
                    if (disposable != null && !disposable.isDisposed()) {
                      disposable.dispose();
                    }
                  }
                });

            // The download goes on by itself; the work reports success right away.
            return Single.just(Result.success());
          }
        })
        .subscribeOn(Schedulers.io());
  }

  public static class EmptyResult {

  }

  /**
   * Reads the whole file at path into LiveConfig's bytes. Any IOException, including a file that
   * cannot be opened, sets the bytes to null instead of leaving an earlier value in place. The
   * subscription is disposed in both branches.
   */
  public void handleFile(String path) {
    try {
      LiveConfig.setBytes(CommonUtils.readBytes(new FileInputStream(path)));
      V8Log.logError("LM", "licenceByte load success");
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    } catch (IOException e) {
      e.printStackTrace();
      LiveConfig.setBytes(null);
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
  }
}
