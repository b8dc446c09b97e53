/*
 * Log event "stream_avatar_feed1_show" recording which author's avatar was shown; instances come
 * only from create, which puts the author id under "author_id".
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamAvatarFeedShow implements LogEvent {
    private JSONObject body;


    public static StreamAvatarFeedShow create(long authorId) {
        return new StreamAvatarFeedShow(authorId);
    }

    private StreamAvatarFeedShow(long authorId) {

        body = new JSONObject();
        // A JSONException is ignored, so the body can stay empty.
        try {
            body.put("author_id", authorId);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "stream_avatar_feed1_show";
    }
}
