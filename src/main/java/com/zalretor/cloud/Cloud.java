package com.zalretor.cloud;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zalretor.android.lib.AppManger;
import com.zalretor.cloud.bean.CloudChangeBean;
import com.zalretor.cloud.config.Config;
import com.zalretor.cloud.convert.GsonConvert;
import com.zalretor.cloud.impl.DiskImpl;
import com.zalretor.cloud.impl.SpImpl;
import com.zalretor.cloud.store.IStore;
import com.zalretor.cloud.util.MapUtil;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * The cloud settings: CloudFetchManager writes what the server sends, readers get a value by key
 * (the CloudConstants default when the key was never sent), and subscribers are told of changed
 * keys by a CloudChangeBean on Cloud's own event bus.
 */
public class Cloud {
  private static final Cloud instance = new Cloud();

  private IStore store;
  private final EventBus changeBus = EventBus.builder().build();

  private Cloud() {
  }

  public static Cloud get() {
    return instance;
  }

  /**
   * The store is made on first use, of the kind Config.mStoreType names at that time.
   */
  private synchronized IStore store() {
    if (store == null) {
      Context context = AppManger.getInstance().getApp();
      if (Config.mStoreType == StoreType.DISK) {
        File dir = new File(context.getFilesDir(), "cloud");
        dir.mkdirs();
        store = new DiskImpl(dir);
      } else {
        store = new SpImpl(context);
      }
    }
    return store;
  }

  public <T> void save(String key, T value) {
    store().save(key, value);
  }

  public Observable<String[]> saveAllData(LinkedTreeMap treeMap, boolean notifyChange) {
    return store().saveAll(treeMap, notifyChange);
  }

  public void clearData(boolean fromChangeList) {
    store().removeAll(fromChangeList);
  }

  /**
   * The store keeps text: asked for another type, the text (or the default) is read as its JSON.
   */
  public <T> T get(String key, Type type) {
    Object value = store().get(key, type);
    if (value == null) {
      value = MapUtil.getDefault(key);
    }
    return value instanceof String && type != String.class ? new GsonConvert().fromJson((String) value, type) : (T) value;
  }

  public String getString(String key, String orDefault) {
    String value = store().get(key, String.class);
    return value != null ? value : orDefault;
  }

  /**
   * Numbers arrive from the server as Gson doubles and are kept as text such as "1.0".
   */
  public int getInt(String key, int orDefault) {
    String value = store().get(key, String.class);
    if (value == null) {
      return orDefault;
    }
    try {
      return (int) Double.parseDouble(value);
    } catch (NumberFormatException e) {
      return orDefault;
    }
  }

  public void subscribe(Object subscriber) {
    if (!changeBus.isRegistered(subscriber)) {
      changeBus.register(subscriber);
    }
  }

  public void unSubscribe(Object subscriber) {
    if (changeBus.isRegistered(subscriber)) {
      changeBus.unregister(subscriber);
    }
  }

  public void sendChange(CloudChangeBean changeBean, String[] keys) {
    changeBean.setKeys(keys);
    changeBus.post(changeBean);
  }
}
