/*
 * Builds a generic live-room log event from an event type and a JSON body, then hands it to
 * EventDispatcher from a UiThreadPool task. Callers get an instance from create(), chain setters
 * that each write one key into the shared body and return the same instance, and finish with
 * report(). JSON errors in the setters are printed and swallowed, so a failed put leaves that key
 * absent while the chain carries on.
 */
package com.zalretor.live.log.base;

import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLogEvent implements LogEvent {

    /**
     * Null until setEventType is called; the dispatcher reads it back through getEventType.
     */
    private String eventType;
    private JSONObject body = new JSONObject();

    /**
     * Private, so instances come only from create().
     */
    private LiveLogEvent() {
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    public LiveLogEvent setRoomId(long roomId) {
        try {
            body.put("room_id", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent setSource(String source) {
        try {
            // Null or empty sources are skipped, so the body gets no "source" key rather than an
            // empty one; setFrom, by contrast, writes whatever it is given.
            if (!TextUtils.isEmpty(source)) {
                body.put("source", source);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent setFrom(String from) {
        try {
            body.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent put(String key, Object value) {
        // Null values are dropped here, so put("k", null) leaves any earlier value for "k" in
        // place instead of clearing it.
        if (value != null) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public LiveLogEvent setAuthorId(long authorId) {
        try {
            body.put("author_id", authorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent setStreamImpressionId(long id) {
        try {
            body.put("stream_impression_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent setShowId(long show_id) {
        try {
            body.put("show_id", show_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LiveLogEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    @Override
    public JSONObject getEventBody() {
        // Returns the live body, not a copy, so setter calls made after report() but before the
        // task runs can still change what is dispatched.
        return body;
    }

    public static LiveLogEvent create() {
        return new LiveLogEvent();
    }

    public void report() {
        // Dispatch is deferred to a UiThreadPool task, so report() returns before the event is
        // delivered.
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.getInstance().dispatch(LiveLogEvent.this);
            }
        });
    }

}
