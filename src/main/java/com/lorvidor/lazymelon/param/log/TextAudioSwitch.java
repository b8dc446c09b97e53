/*
 * Log event "text_audio_switch" whose body holds the switch source as a string under "source", set
 * in the constructor.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TextAudioSwitch implements LogEvent {

    private JSONObject body;
    public TextAudioSwitch(EMConstant.TextAudioSwitchSource source) {
        body = new JSONObject();
        // A JSONException is swallowed, leaving the body empty.
        try {
            body.put("source", source.toString());
        } catch (JSONException e) {
        }
    }
    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "text_audio_switch";
    }
}
