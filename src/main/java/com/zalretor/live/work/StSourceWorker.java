/*
 * Downloads a zip package named by the work input keys "url" and "md5", then unpacks it into the
 * audio directory. When unpacking succeeds, it records the package's md5 in LiveConfig's
 * preferences under "st_source_package". The download is a separate subscription, so the work
 * reports success whatever the download does. Both download outcomes call cancelDownload, which
 * disposes the stored subscription and cancels all work tagged with this class's simple name.
 */
package com.zalretor.live.work;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.live.utils.LiveAudioFiles;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class StSourceWorker extends AbsWorker {

  private Disposable disposable;

  @Override
  public Single<ListenableWorker.Result> createSingle(Object data) {
    Data inputData = getInputData();
    final String url = inputData.getString("url");
    final String md5 = inputData.getString("md5");

    return Single.just(true)
        .flatMap(
            new Function<Boolean, SingleSource<? extends Result>>() {
              @Override
              public SingleSource<? extends Result> apply(Boolean aBoolean) throws Exception {

                LiveAudioFiles.downloadVerifiedFile(url, md5, ".zip")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                      @Override
                      public void onSubscribe(Disposable d) {
                        disposable = d;
                      }

                      @Override
                      public void onSuccess(String path) {
                        // The same md5 goes to the unzip step and is the value stored when
                        // unzipping succeeds.
                        handleFile(path, md5);
                      }

                      @Override
                      public void onError(Throwable e) {
                        V8Log.logError("LM", "st_source_package下载失败 ");
                        cancelDownload();
                      }
                    });
                // The download goes on by itself; the work reports success right away.
                return Single.just(ListenableWorker.Result.success());
              }
            })
        .subscribeOn(Schedulers.io());
  }

  public void handleFile(String path, final String md5) {
    // The subscription is released and tagged work is cancelled before anything else, so this
    // happens even when the path turns out to be unusable.
    cancelDownload();

    final File target = new File(path);
    // An empty path, or a file that does not exist, ends here with no unzip and no preference
    // change.
    if (TextUtils.isEmpty(path) || !target.exists()) {
      return;
    }

    final String dir = LiveAudioFiles.getAudioDir();
    LiveAudioFiles.unzipAsync(new File(path), md5, dir, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean unzipped) throws Exception {
        if (unzipped) {
          // apply writes the preference asynchronously; the stored value is the md5 from the work
          // input, marking which package was unpacked.
          LiveConfig.getPrefs().edit().putString("st_source_package", md5).apply();
          V8Log.logError("LM", "st_source_package解压成功 " + dir);
        } else {
          // On a failed unzip, removes the "source" folder under the audio directory and then the
          // downloaded zip, so no files from that package are left behind.
          File source = new File(dir + "/source/");
          if (source.exists()) {
            FileUtils.deleteRecursively(source, false);
          }
          if (target != null && target.exists()) {
            target.delete();
          }
          V8Log.logError("LM", "st_source_package解压失败");
        }
      }
    });

  }

  private void cancelDownload() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    // Uses the no-argument WorkManager.getInstance, so it relies on WorkManager already being
    // initialised.
    WorkManager.getInstance().cancelAllWorkByTag(StSourceWorker.class.getSimpleName());
  }

  public StSourceWorker(@NonNull Context context,
      @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Object getData() {
    return null;
  }
}
