package com.lorvidor.lazymelon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Network state. getNetworkType answers 1 for Wi-Fi, 2 for a mobile or other connection and 0 for
 * none. Registered handlers get a message on each connectivity change, what = 1 (Wi-Fi),
 * 2 (not Wi-Fi) or 3 (no network). The calls without a context read AppContextHolder's context.
 */
public class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static volatile NetworkUtil instance;

    private final List<Handler> handlers = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    /** The receiver is registered with the first handler and dropped with the last one. */
    public synchronized void registerHandler(Handler handler) {
        if (handler == null || handlers.contains(handler)) {
            return;
        }
        handlers.add(handler);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyHandlers(context);
                }
            };
            AppContextHolder.getAppContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregisterHandler(Handler handler) {
        handlers.remove(handler);
        if (handlers.isEmpty() && receiver != null) {
            AppContextHolder.getAppContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private synchronized void notifyHandlers(Context context) {
        int type = getNetworkType(context);
        int what = type == TYPE_WIFI ? 1 : type == TYPE_MOBILE ? 2 : 3;
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(AppContextHolder.getAppContext());
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
