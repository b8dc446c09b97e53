/*
 * Contract for every log record: an event type name plus a JSON body.
 */
package com.lorvidor.lazymelon.log;

import org.json.JSONObject;

public interface LogEvent {

    String getEventType();

    JSONObject getEventBody();
}
