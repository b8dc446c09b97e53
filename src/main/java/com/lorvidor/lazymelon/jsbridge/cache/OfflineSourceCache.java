/*
 * Keeps server-provided web packages in a local cache directory and decides whether a page loads
 * from that cache or online. fetchSources requests the package list on an IO thread and passes a
 * non-empty result to downloadSources. downloadSources filters the entries, clears each stale
 * package directory and starts one Wi-Fi-only download per entry. ResourceDownloadListener
 * verifies and unpacks each file and stores its version, and resolveUrl later looks for the
 * unpacked index.html.
 */
package com.lorvidor.lazymelon.jsbridge.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.jsbridge.callback.ResourceDownloadListener;
import com.lorvidor.lazymelon.jsbridge.prefs.OfflineSourceStore;
import com.lorvidor.lazymelon.libs.feed.pojo.WebSourceRsp;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.lorvidor.lazymelon.network.NullReq;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * 离线包本地缓存
 */

public class OfflineSourceCache {
  /**
   * Shared with the download listener, which unpacks into this same root.
   */
  public static final String cacheDir = MainApplication.getInstance().getCacheDir() + File.separator + "uhuh_web_source_cache";
  /**
   * Never reassigned here, so packages live at cacheDir/name.
   */
  private String basePath = "";
  private ChatRoomApi sourceApi;
  /**
   * Holds the list request so dispose can cancel it; clear leaves the container usable for later
   * fetches.
   */
  private CompositeDisposable disposables;
  private static OfflineSourceCache instance;

  public static synchronized OfflineSourceCache getInstance() {
    if (instance == null) {
      instance = new OfflineSourceCache();
    }
    return instance;
  }

  public OfflineSourceCache() {
    disposables = new CompositeDisposable();
    sourceApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
  }


  /**
   * An empty request body is sent. A null or empty package list is ignored, and errors are only
   * logged, with no retry until the next call.
   */
  public void fetchSources() {
    Gson gson = new Gson();
    String reqJson = gson.toJson(new NullReq());
    disposables.add(sourceApi.getH5Resources(reqJson)
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<RealRsp<WebSourceRsp[]>>() {
          @Override
          public void accept(RealRsp<WebSourceRsp[]> webSourceRspRealRsp) throws Exception {
            handleResponse(webSourceRspRealRsp);
          }

          public void handleResponse(RealRsp<WebSourceRsp[]> result) throws Exception {
            if (result != null && result.data != null && result.data.length > 0) {
              downloadSources(result.data);
              DebugLogger.logDebugOnEmptyTag("","fetchOfflineSource-- success");
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            handleError(throwable);
          }

          public void handleError(Throwable e) throws Exception {
            DebugLogger.logDebugOnEmptyTag("","fetchOfflineSource-- error");
          }
        })
    );
  }

  private void downloadSources(WebSourceRsp[] data) {
    for (int j = 0; j < data.length; j++) {
      WebSourceRsp current = data[j];
      final String name = current.getName();
      final int version = current.getVersion();

      // The version is stored only after a successful unzip, so a package that failed is retried
      // on the next fetch; with stored version 3, server version 3 is skipped and 4 proceeds.
      if (TextUtils.isEmpty(name) || version <= OfflineSourceStore.getVersion(name)) {
        continue;
      }
      // The canonical check rejects names like "../x" that would escape the cache root.
      if (!isInsideCacheDir(cacheDir + File.separator + basePath + name)) {
        continue;
      }
      String url = current.getResource().getUrl();
      String md5 = current.getResource().getMd5();

      // Only scheme-relative zip links such as "//host/a.zip" pass; the scheme is added below.
      if (!isValidUrl(url)) {
        continue;
      }
      //离线包是全量化发包，一个目录设置一个版本号，若是新版本则删除原有目录，清空文件
      deleteDir(basePath + name);
      final int useHttps = ClientConfig.getUsedHttps(MainApplication.getInstance());
      url = (useHttps == 1 ? "https:"+url : "http:"+url);

      // The slice keeps the leading slash, e.g. "/a.zip"; File normalizes the doubled separator
      // that buildPath then produces.
      String fileName = url.substring(url.lastIndexOf("/"));
      final String path = buildPath(basePath + name, fileName + "");
      if (!isInsideCacheDir(path)) {
        continue;
      }

      // A failed space check ends the whole loop, so no later entries are downloaded in this pass.
      if (!CommonHelper.hasEnoughSpace(path, CommonHelper.maxCacheSize)) {
        return;
      }

      // There is no automatic retry, and false marks path as a file rather than a directory; the
      // listener receives the expected MD5, name and version to check and record.
      FileDownloader.getImpl().create(url)
          .setPath(path, false)
          .setAutoRetryTimes(0)
          .setCallbackProgressTimes(30)
          .setMinIntervalUpdateSpeed(40)
          .setWifiRequired(true)
          .setListener(new ResourceDownloadListener(md5, name, version))
          .start();
    }
  }

  private void deleteDir(String dir) {
    File dirFile = new File(cacheDir + File.separator + dir);
    if (!isInsideCacheDir(dirFile.getPath())) {
      return;
    }
    if (dirFile.exists()) {
      FileUtils.deleteRecursively(dirFile, true);
    }
  }

  private String buildPath(String name, String fileName) {
    return cacheDir + File.separator + name + File.separator + fileName;
  }

  /**
   * The trailing separator rejects cacheDir itself and siblings that share its prefix, such as
   * uhuh_web_source_cache2; an IOException counts as outside.
   */
  private boolean isInsideCacheDir(String path) {
    try {
      String base = new File(cacheDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private boolean isValidUrl(String url) {
    return !TextUtils.isEmpty(url) && url.startsWith("//") && url.endsWith(".zip");
  }

  public String resolveUrl(String homePath, String host, String hashParam, LoadCallback callback) {
    final StringBuffer onlineUrlBuf = new StringBuffer();

    if (ClientConfig.getCacheH5Files(MainApplication.getInstance()) == 0) {
      if (callback != null) {
        callback.onResult(false);
      }
      return onlineUrlBuf.append("https://h5.").append(host).append(hashParam).toString();
    }

    String url = cacheDir + File.separator + homePath + File.separator + "index.html";
    boolean isExist = new File(url).exists();
    if (!isExist) {
      if (callback != null) {
        callback.onResult(false);
      }
      return onlineUrlBuf.append("https://h5.").append(host).append(hashParam).toString();
    } else {
      if (callback != null) {
        callback.onResult(true);
      }
      return onlineUrlBuf.append("file://").append(url).append(hashParam).toString();
    }
  }

  /**
   * pauseAll pauses every FileDownloader task in the process, not only the ones started here.
   */
  public void dispose() {
    if (disposables != null) {
      disposables.clear();
    }
    FileDownloader.getImpl().pauseAll();
  }

  public interface LoadCallback {
    void onResult(boolean isLoadLocal);
  }
}
