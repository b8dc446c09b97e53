/*
 * Buffers log events per event type until that type is marked active: addEvent either sends an
 * event straight to EventLogger or queues it, and setEventActive(true) sends the queue for that
 * type and lets later events pass directly. Every access to the maps happens under the shared
 * LOCK, which also guards creation of the lazily built singleton. reportLoadTime sends an
 * elapsed-time record without any buffering.
 */
package com.lorvidor.lazymelon.pushtoken;

import android.content.Context;
import android.util.Log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.param.log.ApiRequestLog;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class PushTokenManager {
    private static PushTokenManager INSTANCE = null;
    private static final Object LOCK = new Object();
    private final HashMap<String, ArrayList<LogEvent>> pendingEvents = new HashMap<>();
    /**
     * Holds the event types that are currently active; only the presence of a key matters, and the
     * stored value is always 1.
     */
    private final HashMap<String, Integer> activeEvents = new HashMap<>();
    private PushTokenManager() {


    }

    public static PushTokenManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                // Checks again inside LOCK, so two threads that both pass the first check still
                // build only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new PushTokenManager();
                }
            }
        }
        return INSTANCE;
    }

    public void addEvent(LogEvent event) {
        synchronized (LOCK) {
            if (activeEvents.get(event.getEventType()) != null) {
                EventLogger.getInstance().logEvent(event);
            } else {
                ArrayList<LogEvent> list;
                if (pendingEvents.containsKey(event.getEventType())) {
                    list = pendingEvents.get(event.getEventType());
                    // A key mapped to null gets a fresh list instead of failing on add.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                } else {
                    list = new ArrayList<>();
                }
                list.add(event);
                Log.i("Token_push_add",event.toString());
                pendingEvents.put(event.getEventType(), list);
            }
        }
    }

    private void flushEvents(Context context, ArrayList<LogEvent> list) {
        if (list != null && !list.isEmpty()) {
            for (LogEvent event : list) {
                EventLogger.getInstance().logEvent(event);
                Log.i("Token_push_send",event.toString());
            }
        }
    }

    public void setEventActive(Context context, String eventType, boolean active) {
        synchronized (LOCK) {
            if (active) {
                if (pendingEvents.containsKey(eventType)) {
                    // Queued events are removed before they are sent, and they are sent while LOCK
                    // is held, so no addEvent can slip in between.
                    flushEvents(context, pendingEvents.remove(eventType));
                }
                activeEvents.put(eventType, 1);
            } else {
                // Deactivating affects only later events, which start queuing again; events
                // already sent stay sent.
                activeEvents.remove(eventType);
            }
        }
    }

    public void reportLoadTime(EMConstant.WebLoadSource source,String url, long start) {
        // Elapsed milliseconds divided by 1e3 gives seconds as a double; for example, 2500 ms
        // gives 2.5.
        ApiRequestLog log = new ApiRequestLog(source,url,(System.currentTimeMillis() - start) / 1e3);
        EventLogger.getInstance().logEvent(log);
    }

}
