/*
 * A clear_cache event whose body is one static, initially empty JSONObject shared by every
 * instance.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class ClearCache implements LogEvent {

	private static final JSONObject body = new JSONObject();

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "clear_cache";
	}

}
