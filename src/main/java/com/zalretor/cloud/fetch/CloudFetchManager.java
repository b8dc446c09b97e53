/*
 * Fetches cloud config for one level, checks whether the response differs from the last cached
 * copy, and stores it if so. fetchCloudData sends a FetchBean as JSON through CloudApi. It
 * compares the response map's string form with a snapshot kept under a per-level cache key. On a
 * change it clears that level, saves the new snapshot and every entry through Cloud, and then, on
 * the main thread, notifies listeners for level 1 only. Subscriptions share one
 * CompositeDisposable so that clear() can cancel pending work.
 */
package com.zalretor.cloud.fetch;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvidor.lazymelon.commonlib.ThreadPools;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.cloud.Cloud;
import com.zalretor.cloud.bean.CloudChangeBean;
import com.zalretor.cloud.bean.FetchBean;
import com.zalretor.cloud.config.Config;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

/**
 * 云控数据拉取管理实例
 */

public class CloudFetchManager {

  private Gson gson = new Gson();
  private CloudApi cloudApi;
  /**
   * Holds the subscriptions from fetches and from the stores' saveAll, so clear() cancels them
   * together.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  public static CloudFetchManager get() {
    return CloudFetchManager.Instance.INSTANCE.getInstance();
  }

  public CloudFetchManager() {
    cloudApi = Speedy.get().appendObservalApi(CloudApi.class);
  }

  public void fetchCloudData(int configLevel) {

    final String paramsString = gson.toJson(new FetchBean(configLevel));
    // Level 1 selects the high cache key and change notification; any other level, such as 2, uses
    // the normal key and notifies nobody.
    final boolean notifyChange = Config.FIRST_LEVEL_PARAMS == configLevel;
    optionData(paramsString)
        .flatMap(new Function<RealRsp<Object>, ObservableSource<String[]>>() {
      @Override
      public ObservableSource<String[]> apply(RealRsp<Object> rspObject) throws Exception {
        // A null response, or data that is not a JSON object map, ends in an empty stream, so the
        // subscriber is never called.
        if (rspObject != null && rspObject.data instanceof LinkedTreeMap) {

          String requestCacheKey = notifyChange ? "request_cache_high_key" : "request_cache_normal_key";
          // 判断数据是否有变化 (如果没变化则不进行数据的读取存储操作)
          boolean isChange = isDataChange((LinkedTreeMap) rspObject.data, requestCacheKey);
          if (isChange) {

            Cloud.get().clearData(notifyChange);
            Cloud.get().save(requestCacheKey, rspObject.data.toString());
            V8Log.logError("LM", "数据变了 " + requestCacheKey);
            return Cloud.get().saveAllData((LinkedTreeMap) rspObject.data, notifyChange);
          } else {

            V8Log.logError("LM", "数据没变 " + requestCacheKey);
          }
        }

        // Nothing is emitted when there is nothing to notify.
        return Observable.empty();
      }
    }).subscribeOn(Schedulers.from(ThreadPools.getPrimaryExecutor()))
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
      @Override
      public void accept(String[] cloudKeys) throws Exception {
        // cloudKeys holds the keys the store wrote; notification goes out only for level 1.
        if (cloudKeys != null && notifyChange) {
          Cloud.get().sendChange(new CloudChangeBean(), cloudKeys);
        }
      }
    }, new Consumer<Throwable>() {
      // Failures from the request or the store are only logged, and nothing is retried.
      @Override
      public void accept(Throwable ignored) throws Exception {
        V8Log.logDebug("LM", "fetchCloudData error!!!!");
      }
    });
  }

  /**
   * Compares the response's toString with the cached string; if nothing is cached and the lookup
   * gives null, equals returns false, so a first fetch counts as a change.
   */
  private boolean isDataChange(LinkedTreeMap linkedTreeMap, String cachedKey) {
    String resonseString = linkedTreeMap.toString();
    String cacheString = Cloud.get().get(cachedKey, String.class);
    return !resonseString.equals(cacheString);
  }

  /**
   * The request's subscription is registered as soon as it starts, so clear() can cancel a fetch
   * that is still in flight.
   */
  private Observable<RealRsp<Object>> optionData(String json) {
    return cloudApi.fetchCloudData(json).doOnSubscribe(new Consumer<Disposable>() {
      @Override
      public void accept(Disposable disposable) throws Exception {
        addCompositeDisposable(disposable);
      }
    });
  }

  public void addCompositeDisposable(Disposable disposable) {
    if (null != compositeDisposable) {
      compositeDisposable.add(disposable);
    }
  }

  /**
   * CompositeDisposable.clear disposes the current subscriptions but keeps the container usable,
   * so later fetches are still tracked.
   */
  public void clear() {
    if (null != compositeDisposable) {
      compositeDisposable.clear();
    }
  }

  /**
   * Enum holder: the JVM builds INSTANCE once, on first access to Instance, under
   * class-initialization locking.
   */
  private enum Instance {
    INSTANCE;

    private CloudFetchManager singleton;

    Instance() {
      singleton = new CloudFetchManager(); //instance 從這邊呼叫
    }

    private CloudFetchManager getInstance() {
      return singleton;
    }
  }
}
