/*
 * Log event "slide_guide" whose body holds the guide source as a string under "source", written
 * once in the constructor.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SlideGuideShow implements LogEvent {

    private JSONObject body;

    public SlideGuideShow(EMConstant.SlideGuideSource
                                  slideGuideSource) {
        body = new JSONObject();
        // A null source throws NullPointerException at toString; a JSONException from put is
        // swallowed, leaving the body empty.
        try {
            body.put("source", slideGuideSource.toString());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "slide_guide";
    }
}
