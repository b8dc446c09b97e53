/*
 * Singleton that owns one BroadcastReceiver for Wi-Fi and connectivity broadcasts and fans them
 * out to registered ResultListeners. register creates the receiver on first use and registers it
 * with the given context, and unregister drops it so the next register builds a new one. Wi-Fi
 * state changes reach listeners as an int via onResultCode and connectivity changes as the raw
 * Intent via onResultIntent, while network-state-changed broadcasts match no branch. Listeners
 * live in a copy-on-write list, so the receiver can iterate while other code adds or removes.
 */
package com.zalretor.live.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听管理器
 *
 */
public class NetworkStateManager {

  private static volatile NetworkStateManager instance = new NetworkStateManager();

  private NetworkStateManager() {

  }

  public static NetworkStateManager getInstance() {
    return instance;
  }

  public void register(Context context) {
    // The receiver survives across register calls until unregister clears it.
    if (receiver == null) {
      receiver = createReceiver();
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(receiver, filter);
  }

  private BroadcastReceiver receiver;

  private BroadcastReceiver createReceiver() {
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
          // Falls back to 0 when the broadcast carries no Wi-Fi state extra.
          int resultCode = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
          for (ResultListener listener : listeners) {
            listener.onResultCode(resultCode);
          }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
          for (ResultListener listener : listeners) {
            listener.onResultIntent(intent);
          }
        }
      }
    };
    return receiver;
  }

  public void unregister(Context context) {
    // unregisterReceiver throws for a receiver the context does not hold; the exception is
    // printed, and then the receiver field stays set.
    try {
      if (receiver != null) {
        context.unregisterReceiver(receiver);
        receiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Copy-on-write keeps the for-each in onReceive from failing when listeners change during
   * dispatch.
   */
  private List<ResultListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(ResultListener listener) {
    // Locking makes the contains-then-add step atomic, so concurrent adds of one listener store it
    // only once.
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public void removeListener(ResultListener listener) {
    synchronized (listeners) {
      if (listeners.contains(listener)) {
        listeners.remove(listener);
      }
    }
  }
}
