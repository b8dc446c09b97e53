/*
 * Builds a collection event with the category id kept as a string. A null id leaves the body
 * empty, because putting null removes the key.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Collection implements LogEvent {
	private JSONObject body = new JSONObject();

	public Collection(String categoryId) {
		try {
			body.put("category_id", categoryId);
		} catch (JSONException ignored) {
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "collection";
	}
}
