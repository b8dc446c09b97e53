/*
 * Log event whose type is whatever name the caller passes. Its body starts empty and is returned
 * as the same mutable object each time.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class ActivityPopLog implements LogEvent{
	private String eventName;
	private JSONObject body = new JSONObject();

	public ActivityPopLog(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getEventType() {
		return eventName;
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

}
