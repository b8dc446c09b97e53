/*
 * Payload-free "flash_skip_click" log event; every getEventBody call returns a new empty JSON
 * object, so edits are lost.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class SplashSkipClickEvent implements LogEvent {
    @Override
    public JSONObject getEventBody() {
        return new JSONObject();
    }

    @Override
    public String getEventType() {
        return "flash_skip_click";
    }
}
