/*
 * Builds an audio_upload_short log event whose JSON body holds one length value, set at
 * construction. Other code reads it back through the LogEvent getters.
 */
package com.lorvidor.lazymelon.log;

import org.json.JSONObject;

public class AudioUploadShortEvent implements LogEvent{
    protected JSONObject eventBody = new JSONObject();

    public AudioUploadShortEvent(long length) {
        try {
            eventBody.put("length", length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getEventBody() {
        return eventBody;
    }

    @Override
    public String getEventType() {
        return "audio_upload_short";
    }
}
