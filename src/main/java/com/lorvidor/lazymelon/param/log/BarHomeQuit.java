/*
 * Builds a barpage_quit event from the quit source, category id and duration. The source must be
 * non-null, because its toString() runs and only JSONException is caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarHomeQuit implements LogEvent {
	private JSONObject body = new JSONObject();

	public BarHomeQuit(EMConstant.BarHomeQuitSource source, int categoryId, int duration) {
		try {
			body.put("category_id", categoryId);
			body.put("source", source.toString());
			body.put("duration", duration);
		} catch (JSONException e) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "barpage_quit";
	}
}
