/*
 * Logs device readings that the caller passes in as strings, without parsing them; a null argument
 * leaves its key out, because org.json's put removes a key when given null.
 */
package com.zalretor.live.log.stream;

import org.json.JSONException;

public class StreamDeviceLog extends BaseStreamLog {

    public StreamDeviceLog(String cpu, String charge, String memory, String temperature, long rId, long sId) {
        super(rId, sId);
        try {
            body.put("cpu", cpu);
            body.put("charge", charge);
            body.put("memory", memory);
            body.put("temperature", temperature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "stream_devcie";
    }
}
