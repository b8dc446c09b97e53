/*
 * Stores cloud settings as strings in two SharedPreferences files, one for high-level keys and one
 * for normal keys. save routes a single key by MapUtil.isHighKey, while optionData routes a whole
 * response by the notifyChange flag and mirrors each entry into MapUtil's matching map. get looks
 * in the high file first and then in the normal one. saveAll registers with the fetch manager's
 * disposables before it runs optionData.
 */
package com.zalretor.cloud.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.internal.LinkedTreeMap;
import com.zalretor.cloud.fetch.CloudFetchManager;
import com.zalretor.cloud.store.IStore;
import com.zalretor.cloud.util.MapUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 存储到SharedPreferences中
 */

public class SpImpl implements IStore {

  /**
   * Both files are opened once in the constructor in MODE_PRIVATE and reused by every call.
   */
  private SharedPreferences sharedPreferencesHigh, sharedPreferencesNormal;
  private Context mContext;

  public SpImpl(Context ctx) {
    this.mContext = ctx;
    this.sharedPreferencesHigh = mContext.getSharedPreferences("sp_high_key", Context.MODE_PRIVATE);
    this.sharedPreferencesNormal = mContext.getSharedPreferences("sp_normal_key", Context.MODE_PRIVATE);
  }

  @Override
  public void remove(String key) {

  }

  @Override
  public <T> T get(String key, Type clazz, T orDefault) {
    T value = get(key, clazz);
    return null == value ? orDefault : value;
  }

  @Override
  public <T> T get(String key, Type clazz) {
    // A key present in both files resolves to the high value. The Type argument is ignored and the
    // cast is unchecked, so callers get a String or null whatever type they ask for.
    if (sharedPreferencesHigh.contains(key)) {
      return (T) sharedPreferencesHigh.getString(key, null);
    } else {
      return (T) sharedPreferencesNormal.getString(key, null);
    }
  }

  @Override
  public <T> void save(String key, T value) {
    // Only strings are accepted; any other value throws before anything is written.
    if (!(value instanceof  String)) {
      throw new IllegalArgumentException("value must be string type");
    }

    SharedPreferences.Editor editorHigh = sharedPreferencesHigh.edit();
    SharedPreferences.Editor editorNormal = sharedPreferencesNormal.edit();
    if (MapUtil.isHighKey(key)) {
      editorHigh.putString(key, (String) value);
    } else {
      editorNormal.putString(key, (String) value);
    }
    // Both editors are committed synchronously, but only the one that received the put carries a
    // change.
    commit(editorHigh, editorNormal);
  }

  @Override
  public boolean containsKey(String key) {
    // 判断依据：在正确的sp里，里面没有key，则返回false
    return sharedPreferencesHigh.contains(key) || sharedPreferencesNormal.contains(key);
  }

  @Override
  public void removeAll(boolean fromChangeList) {
    if (fromChangeList) {
      // apply writes asynchronously, unlike the commit in save, and the MapUtil map for the same
      // level is emptied along with the file.
      sharedPreferencesHigh.edit().clear().apply();
      MapUtil.clearHighValue();
    } else {
      sharedPreferencesNormal.edit().clear().apply();
      MapUtil.clearNormalValue();
    }
  }

  public void commit(SharedPreferences.Editor editorHigh, SharedPreferences.Editor editorNormal) {
    editorHigh.commit();
    editorNormal.commit();
  }

  @Override
  public Observable<String[]> saveAll(LinkedTreeMap treeMap, final boolean fromChangeList) {
    return Observable.just(treeMap).doOnSubscribe(new Consumer<Disposable>() {
      @Override
      public void accept(Disposable disposable) throws Exception {
        CloudFetchManager.get().addCompositeDisposable(disposable);
      }
    }).flatMap(new Function<LinkedTreeMap, ObservableSource<String[]>>() {
      @Override
      public ObservableSource<String[]> apply(LinkedTreeMap treeMap) throws Exception {
        return optionData(treeMap, fromChangeList);
      }
    });
  }

  @Override
  public ObservableSource<String[]> optionData(final LinkedTreeMap treeMap, final boolean notifyChange) {
    return Observable.just(treeMap).map(new Function<LinkedTreeMap, String[]> () {
      @Override
      public String[] apply(LinkedTreeMap treeMap) throws Exception {
        ArrayList<String> realChangeCloudKeyList = null;
        if (notifyChange) {
          realChangeCloudKeyList = new ArrayList<>();
        }

        // All puts for one response go into one editor per file and are committed once, after the
        // loop.
        SharedPreferences.Editor editorHigh = sharedPreferencesHigh.edit();
        SharedPreferences.Editor editorNormal = sharedPreferencesNormal.edit();
        for (Object obj : treeMap.keySet()) {
          String key = (String) obj;
          String value = "";
          try {
            // A null value makes toString throw; the exception is swallowed and the key is stored
            // as "".
            value = treeMap.get(key).toString();
          } catch (Exception e) {

          }
          if (notifyChange) {
            MapUtil.storeHighValue(key, value);
            editorHigh.putString(key, value);
          } else {
            MapUtil.storeNormalValue(key, value);
            editorNormal.putString(key, value);
          }
          // Unlike the disk store, keys with null values are still stored and returned.
          if (realChangeCloudKeyList != null) {
            realChangeCloudKeyList.add(key);
          }
        }
        commit(editorHigh, editorNormal);
        // An empty array for the normal level; for the high level with keys a and b, the result is
        // ["a","b"].
        String[] realChangeCloudKeys = new String[realChangeCloudKeyList == null ? 0 : realChangeCloudKeyList.size()];
        if (notifyChange) {
          return realChangeCloudKeyList.toArray(realChangeCloudKeys);
        }
        return realChangeCloudKeys;
      }
    });
  }
}
