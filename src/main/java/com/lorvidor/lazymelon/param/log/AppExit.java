/*
 * Builds an app_exit log event whose body records the exit source, duration and start point. A
 * null source throws NullPointerException out of the constructor, because only JSONException is
 * caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AppExit implements LogEvent {
	protected JSONObject body = new JSONObject();

	public AppExit(EMConstant.AppExitSource source, int duration, String startFrom) {
		try {
			body.put("source", source.toString());
			body.put("duration", duration);
			body.put("start_from", startFrom);
		} catch (JSONException e) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "app_exit";
	}
}
