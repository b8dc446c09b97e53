/*
 * Logs a failed stream pull with the caller's reason text and error code, on top of the room, show
 * and URL fields that the base class adds.
 */
package com.zalretor.live.log.stream;

import org.json.JSONException;

public class PullFailLog extends BaseStreamLog {

    public PullFailLog(String reason, int errCode, long rId, long sId) {
        super(rId, sId);
        try {
            body.put("reason", reason);
            body.put("err_code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "stream_pull_fail";
    }
}
