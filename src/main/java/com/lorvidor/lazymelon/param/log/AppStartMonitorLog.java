/*
 * Copies every entry of the given string map into the body of a start_action_view_monitor event.
 * Entries with null values end up absent, and a null map throws NullPointerException.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartMonitorLog implements LogEvent {

	protected JSONObject body = new JSONObject();

	public AppStartMonitorLog(Map<String, String> log) {
		try {
			for (String key : log.keySet()) {
				body.put(key, log.get(key));
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "start_action_view_monitor";
	}
}
