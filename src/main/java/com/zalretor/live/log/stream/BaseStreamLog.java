/*
 * Base for stream-playback log events. Subclasses put their own keys into the shared body in their
 * constructors, and getEventBody adds room, show, timestamp and URL info from LiveLogReporter each
 * time it is read. The base event type is an empty string, so the subclasses here override
 * getEventType.
 */
package com.zalretor.live.log.stream;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.live.utils.LiveLogReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStreamLog implements LogEvent {

    protected JSONObject body = new JSONObject();
    protected long roomId;
    protected long showId;

    public BaseStreamLog(long rId, long sId) {
        roomId = rId;
        showId = sId;
    }

    @Override
    public JSONObject getEventBody() {
        try {
            LiveLogReporter reporter = LiveLogReporter.getInstance();
            JSONObject urlObj = new JSONObject();
            urlObj.put("urls", reporter.getUrls());
            urlObj.put("ip", reporter.getIps());
            urlObj.put("cdn", reporter.getCdn());

            // Rewritten on every call, so a subclass key with the same name would be replaced; the
            // reporter values are read at this moment, not at construction.
            body.put("show_id", showId);
            body.put("room_id", roomId);
            body.put("timestamp", LiveLogReporter.getInstance().getTimestamp());
            body.put("live_url_info", urlObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public String getEventType() {
        return "";
    }
}
