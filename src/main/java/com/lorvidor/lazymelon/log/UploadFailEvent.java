/*
 * Builds an upload_fail log event. Its body always holds error_code and adds error only when the
 * message is non-empty, so (3, "") gives {"error_code":3}.
 */
package com.lorvidor.lazymelon.log;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFailEvent implements LogEvent {
    private JSONObject eventBody = new JSONObject();

    public UploadFailEvent(int errorCode, String error) {
        try {
            eventBody.put("error_code", errorCode);
            // A null or empty message leaves the error key out. A put failure is ignored, and
            // whatever was added so far remains.
            if(!TextUtils.isEmpty(error)) {
                eventBody.put("error", error);
            }
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    public JSONObject getEventBody() {
        return eventBody;
    }

    @Override
    public String getEventType() {
        return "upload_fail";
    }
}
