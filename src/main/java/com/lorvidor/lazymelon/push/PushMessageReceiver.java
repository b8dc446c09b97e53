package com.lorvidor.lazymelon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives a push message that a vendor push SDK hands over (action RECEIVE): the "extra" bundle
 * (move, push_id, push_from, the URL-encoded "extra" JSON and the move's own keys) and the "custom"
 * bundle (title, subtitle, push_style, push_type) become the maps that PushDispatcher routes.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.lorvidor.lazymelon.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, Map<String, String>> msg = new HashMap<>();
        msg.put("extra", toMap(intent.getBundleExtra("extra")));
        msg.put("custom", toMap(intent.getBundleExtra("custom")));
        Observable.just(msg).subscribe(PushDispatcher.createSubscriber());
    }

    private static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.getString(key));
            }
        }
        return map;
    }
}
