/*
 * Stores each cloud setting as its own file in cacheDir, named by the key. save turns the value
 * into JSON, wraps it in a StoreHolder and writes that through the Convert; get reverses both
 * steps for a requested Type. saveAll runs optionData, which writes every non-null entry and
 * records it in MapUtil's high or normal map. It returns the written keys for the high level only.
 * save, get and the removals go through fileFor and skip keys that resolve outside cacheDir.
 */
package com.zalretor.cloud.impl;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.zalretor.cloud.convert.Convert;
import com.zalretor.cloud.convert.GsonConvert;
import com.zalretor.cloud.fetch.CloudFetchManager;
import com.zalretor.cloud.store.IStore;
import com.zalretor.cloud.store.StoreHolder;
import com.zalretor.cloud.util.IOUtil;
import com.zalretor.cloud.util.MapUtil;
import com.zalretor.cloud.util.Precondition;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 存储到disk上
 */
public class DiskImpl implements IStore {

  private File cacheDir;
  private Convert convert;

  public DiskImpl(File cacheDir) {
    this.cacheDir = cacheDir;
    this.convert = new GsonConvert();
  }

  /**
   * Returns null when the key's canonical path falls outside cacheDir, for example "../x", or when
   * resolving throws; a null cacheDir makes both paths resolve against the working directory.
   */
  private File fileFor(String key) {
    File f = new File(cacheDir, key);
    try {
      File base = cacheDir != null ? cacheDir : new File("");
      String basePath = base.getCanonicalPath();
      // The trailing separator keeps a sibling such as "cache2" from matching a cacheDir named
      // "cache".
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return f.getCanonicalPath().startsWith(prefix) ? f : null;
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public <T> void save(String key, T value) {
    FileOutputStream fos = null;
    try {
      File f = fileFor(key);
      if (f == null) {
        Log.e("LM", "disk impl save error");
        return;
      }
      // false means overwrite, so each save replaces the file's previous contents.
      fos = new FileOutputStream(f, false);

      // The value is encoded twice: first into a JSON string, then as the holder that carries that
      // string.
      convert.write(fos, new StoreHolder(convert.toJson(value)));
    } catch (Exception e) {
      Log.e("LM", "disk impl save error");
    } finally {
      IOUtil.closeQuietly(fos);
    }
  }

  @Override
  public <T> T get(String key, Type type) {
    FileInputStream fis = null;
    try {
      File f = fileFor(key);
      // A missing file or a rejected key gives null rather than an error, and the three-argument
      // get turns that into orDefault.
      if (f == null || !f.exists()) {
        return null;
      }

      fis = new FileInputStream(f);
      StoreHolder fromStoreHolder = convert.read(fis, StoreHolder.class);
      if (fromStoreHolder != null) {
        String wrapData = fromStoreHolder.getData();
        // The inner string is parsed to the caller's type; any read or parse failure is logged and
        // falls through to null.
        return convert.fromJson(wrapData, type);
      }
    } catch (Exception e) {
      Log.e("LM", "disk impl get error");
    } finally {
      IOUtil.closeQuietly(fis);
    }

    return null;
  }

  @Override
  public <T> T get(String key, Type type, T orDefault) {
    T value = get(key, type);
    return value == null ? orDefault : value;
  }

  @Override
  public boolean containsKey(String key) {
    boolean contains = false;
    File[] files = cacheDir.listFiles();
    // Only plain files count, so a directory with the key's name is not a match.
    for (File file : files) {
      if (file.isFile() && file.getName().equals(key)) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  @Override
  public Observable<String[]> saveAll(LinkedTreeMap treeMap, final boolean fromChangeList) {
    // The subscription is added to the fetch manager's disposables, so its clear() also stops a
    // pending save.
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
  public ObservableSource<String[]> optionData(LinkedTreeMap treeMap, final boolean notifyChange) {
    return Observable.just(treeMap).map(new Function<LinkedTreeMap, String[]>() {
      @Override
      public String[] apply(LinkedTreeMap treeMap) throws Exception {
        ArrayList<String> realChangeCloudKeyList = null;
        if (notifyChange) {
          realChangeCloudKeyList = new ArrayList<>();
        }

        Iterator it = treeMap.keySet().iterator();
        while (it.hasNext()) {
          String key = (String) it.next();
          Object rawValue = treeMap.get(key);
          // Null values are skipped: they are not saved, not recorded and not returned.
          if (rawValue == null) {
            continue;
          }
          // The entry's toString is stored, so a nested object keeps its map string form, such as
          // {a=b}, rather than JSON.
          String value = rawValue.toString();

          save(key, value);
          if (realChangeCloudKeyList != null) {
            realChangeCloudKeyList.add(key);
          }

          if (notifyChange) {
            MapUtil.storeHighValue(key, value);
          } else {
            MapUtil.storeNormalValue(key, value);
          }
        }
        // For the normal level this is a zero-length array; for the high level it is sized to the
        // list, so with three non-null entries toArray fills it with those three keys.
        String[] realChangeCloudKeys =
            new String[realChangeCloudKeyList != null ? realChangeCloudKeyList.size() : 0];
        if (notifyChange) {
          return realChangeCloudKeyList.toArray(realChangeCloudKeys);
        }
        return realChangeCloudKeys;
      }
    });
  }

  @Override
  public void remove(String key) {
    File f = fileFor(key);
    if (f != null) {
      f.delete();
    }
  }

  /**
   * Deletes the file of each key listed in MapUtil's high or normal map, depending on the flag;
   * the MapUtil entries themselves are not touched here.
   */
  @Override
  public void removeAll(boolean fromChangeList) {
    Iterator<String> it;
    if (fromChangeList) {
      it = MapUtil.highMap.keySet().iterator();
    } else {
      it = MapUtil.normalMap.keySet().iterator();
    }
    while (it.hasNext()) {
      String next = it.next();
      File f = fileFor(next);
      if (f != null && Precondition.isNotBlank(f) && f.exists()) {
        f.delete();
      }
    }
  }
}
