/*
 * A bar_share_enter event whose body is one static JSONObject shared by every instance, so keys
 * added through one instance are seen by all.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class BarShareEnter implements LogEvent {
	private static final JSONObject body = new JSONObject();
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "bar_share_enter";
	}

}
