/*
 * Abstract base giving UGC log events a shared empty JSON body for subclass constructors to fill;
 * subclasses supply the event type.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public abstract class UgcEvent implements LogEvent {
    protected JSONObject body;

    public UgcEvent() {
        body = new JSONObject();
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

}
