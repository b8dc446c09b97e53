/*
 * Handles the outcome of one offline package download. A failed or corrupt file is deleted and
 * reported at most once a day, and a file whose MD5 matches is unpacked into the cache root on an
 * IO thread. Only a successful unzip stores the package version, which OfflineSourceCache compares
 * on its next fetch. A failed unzip removes the package directory and the zip.
 */
package com.lorvidor.lazymelon.jsbridge.callback;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.jsbridge.prefs.OfflineSourceStore;
import com.lorvidor.lazymelon.param.log.webcache.DownLoadErrorLog;
import com.lorvidor.lazymelon.param.log.webcache.UnZipErrorLog;
import com.lorvidor.lazymelon.util.DailyActionGate;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;

/**
 * 下载完成，执行解压
 */

public class ResourceDownloadListener extends FileDownloadSampleListener {
  /**
   * Expected hex digest, compared exactly with the digest computed from the downloaded file.
   */
  private String md5;
  private String name;
  private int version;

  public ResourceDownloadListener(String md5, String name, int version) {
    this.md5 = md5;
    this.name = name;
    this.version = version;
  }

  @Override
  protected void error(BaseDownloadTask task, Throwable e) {
    super.error(task, e);
    // Removes the partial file so no stale zip stays at the target path.
    deleteFile(task.getTargetFilePath());

    // Download errors and MD5 mismatches share one event name, so together they report at most
    // once per day.
    if (DailyActionGate.isDailyFirstTime(MainApplication.getInstance(), DownLoadErrorLog.eventName)) {
      EventLogger.getInstance().logEvent(new DownLoadErrorLog(task.getUrl(), md5, StackTraceUtil.getStackTraceString(e)));
    }
  }

  @Override
  protected void completed(BaseDownloadTask task) {
    super.completed(task);
    String path = task.getTargetFilePath();
    File file = new File(path);
    String downMd5 = FileUtils.computeFileMd5(file);

    if (md5.equals(downMd5)) {
      // Extracts into the cache root rather than cacheDir/name, so the archive's own entry paths
      // decide where files land, e.g. name/index.html.
      unzipFile(file, md5, OfflineSourceCache.cacheDir);
    } else {
      deleteFile(path);
      if (DailyActionGate.isDailyFirstTime(MainApplication.getInstance(), DownLoadErrorLog.eventName)) {
        EventLogger.getInstance().logEvent(new DownLoadErrorLog(task.getUrl(), downMd5, "md5 fail"));
      }
    }
  }

  private void unzipFile(File file, String md5, String cacheDir) {
    // Single.just(1) only starts the chain; the unzip and the callback below both run
    // asynchronously on an IO thread.
    Single.just(1)
        .map(new Function<Integer, Boolean>() {
          @Override
          public Boolean apply(Integer integer) throws Exception {
            return doUnzip(integer);
          }

          public Boolean doUnzip(Integer integer) throws Exception {
            return FileUtils.unzip(file, cacheDir);
          }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean unzipped) throws Exception {
            onUnzipped(unzipped);
          }

          public void onUnzipped(Boolean result) throws Exception {

            if (result) { //解压成功
              OfflineSourceStore.saveVersion(name, version);
              DebugLogger.logDebugOnEmptyTag("","fetchOfflineSource-- unzip success");
            } else {//解压出错，文件回退，只执行一次
              // The rollback deletes cacheDir/name and the zip and leaves the stored version
              // unchanged, so the package is fetched again.
              File cacheFile = new File(cacheDir, name);
              if (cacheFile.exists()) {
                FileUtils.deleteRecursively(cacheFile, false);
              }
              if (file != null && file.exists()) {
                file.delete();
              }
              if (DailyActionGate.isDailyFirstTime(MainApplication.getInstance(), UnZipErrorLog.eventName)) {
                EventLogger.getInstance().logEvent(new UnZipErrorLog(name, md5));
              }
            }
          }
        });
  }

  private void deleteFile(String path) {
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }
}
