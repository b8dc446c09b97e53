/*
 * Records first-frame data for a live stream, read from LiveLogReporter when the log is
 * constructed, with the request start and end values nested under live_request_dur.
 * live_first_frame_dur is written as a fixed text value rather than a measured one.
 */
package com.zalretor.live.log.stream;

import com.zalretor.live.utils.LiveLogReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFrameLog extends BaseStreamLog {

    public LiveFrameLog(long rId, long sId) {
        super(rId, sId);
        try {
            JSONObject dur = new JSONObject();
            dur.put("start", LiveLogReporter.getInstance().getLiveRequestStartValue());
            dur.put("end", LiveLogReporter.getInstance().getLiveRequestEnd());

            body.put("live_first_frame", LiveLogReporter.getInstance().getLiveFirstFrame());
            body.put("live_first_frame_dur", "无法获取");
            body.put("live_no_first_frame", LiveLogReporter.getInstance().getLiveNoFirstFrame());
            body.put("live_request_dur", dur);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "stream_live_frame";
    }

}
