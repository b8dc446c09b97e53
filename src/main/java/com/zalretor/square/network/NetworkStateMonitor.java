/*
 * Tracks the connection type as a code (1 mobile, 2 wifi, 3 none, 4) and reports changes to a
 * NetworkStateListener. The constructor seeds the code from NetworkUtil's current readings and
 * registers a main-looper Handler with the NetworkUtil instance. Messages whose what is 1 to 4
 * then overwrite the code and may fire a callback, depending on the previous code.
 * isNetworkAvailable reads the same field, and unregister removes the handler.
 */
package com.zalretor.square.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvidor.lazymelon.util.NetworkUtil;

public class NetworkStateMonitor {
    // 1: mobile, 2: wifi, 3: no network, 4: set by message 4
    private int networkType = 3;
    private NetworkStateListener listener;

    /**
     * Bound to the main looper, so code changes and listener callbacks run on the main thread.
     * Example: a 1 arriving while the code is 2 fires onNetworkStateChanged(1); a 1 arriving when
     * it is already 1 fires nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    int old = networkType;
                    networkType = 1;
                    if (old == 3 || old == 4) {
                        listener.onNetworkTypeChanged(1);
                    } else if (old == 2){
                        listener.onNetworkStateChanged(1);
                    }
                }
                break;

                case 2: {
                    int old = networkType;
                    networkType = 2;
                    // Only a switch from mobile is reported; arriving from 3 or 4 updates the code
                    // silently.
                    if (old == 1) {
                        listener.onNetworkStateChanged(2);
                    }
                }
                break;

                case 3: {
                    networkType = 3;
                    listener.onNetworkAvailable();
                }
                break;

                case 4: {
                    networkType = 4;
                }
                break;
            }
        }
    };

    public NetworkStateMonitor(Context context, NetworkStateListener listener){
        this.listener = listener;
        if (!NetworkUtil.isNetworkConnected()){
            networkType = 3;
        } else {
            if (NetworkUtil.isWifi(context)){
                networkType = 2;
            } else if (NetworkUtil.isMobile(context)) {
                networkType = 1;
            } else {
                networkType = 3;
            }
        }

        NetworkUtil.getInstance().registerHandler(handler);
    }

    public boolean isNetworkAvailable() {
        return networkType == 1 || networkType == 2;
    }

    public void unregister() {
        NetworkUtil.getInstance().unregisterHandler(handler);
    }

    public interface NetworkStateListener {
        void onNetworkAvailable();
        void onNetworkTypeChanged(int networkType);
        void onNetworkStateChanged(int networkType);
    }
}
