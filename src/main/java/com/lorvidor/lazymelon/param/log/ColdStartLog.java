/*
 * Builds a cold_start2 event recording the given time as duration. The value is stored unchanged,
 * without the division by 1000 that AppStart applies.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ColdStartLog implements LogEvent {

	protected JSONObject body = new JSONObject();

	public ColdStartLog(long time) {
		try {
			body.put("duration", time);
		} catch (JSONException e) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "cold_start2";
	}
}
