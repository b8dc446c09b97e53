package com.lorvidor.lazymelon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvidor.lazymelon.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the pushes that ask for a lit screen (screen_on 1) while the screen is off, and dispatches
 * them when the screen comes on. The screen-on broadcast reaches only a receiver registered at run
 * time, so it is registered with the first held push and unregistered once they are dispatched.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    private static final List<Map<String, Map<String, String>>> pending = new ArrayList<>();
    private static ScreenOnReceiver registered;

    /**
     * The receiver can be registered only on a running application.
     */
    public static boolean isEnabled() {
        return MainApplication.getInstance() != null;
    }

    public static synchronized void handle(Map<String, Map<String, String>> msg) {
        pending.add(msg);
        if (registered == null) {
            registered = new ScreenOnReceiver();
            MainApplication.getInstance().registerReceiver(registered, new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Map<String, Map<String, String>>> msgs;
        synchronized (ScreenOnReceiver.class) {
            msgs = new ArrayList<>(pending);
            pending.clear();
            MainApplication.getInstance().unregisterReceiver(this);
            registered = null;
        }
        for (Map<String, Map<String, String>> msg : msgs) {
            try {
                PushDispatcher.dispatch(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
