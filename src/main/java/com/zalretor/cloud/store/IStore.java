package com.zalretor.cloud.store;

import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.reflect.Type;

/**
 * A store of cloud settings, one value per key, split into a high (notifying) and a normal level.
 */
public interface IStore {

  <T> void save(String key, T value);

  <T> T get(String key, Type type);

  <T> T get(String key, Type type, T orDefault);

  boolean containsKey(String key);

  /**
   * Writes every entry of the map; the result holds the keys written when fromChangeList is set.
   */
  Observable<String[]> saveAll(LinkedTreeMap treeMap, boolean fromChangeList);

  ObservableSource<String[]> optionData(LinkedTreeMap treeMap, boolean notifyChange);

  void remove(String key);

  void removeAll(boolean fromChangeList);
}
