/*
 * Builds an app_start_complete event with a duration key, written through getEventBody() into the
 * same body field. A null duration leaves the key out, since putting null removes it.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AppStartComplete implements LogEvent {

	private JSONObject body = new JSONObject();

	public AppStartComplete(Integer duration) {
		try {
			getEventBody().put("duration", duration);
		} catch (JSONException e) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "app_start_complete";
	}

}
