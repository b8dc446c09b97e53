/*
 * Builds a bar_show event holding only the slide bar source. A null source throws
 * NullPointerException, since only JSONException is caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarShow implements LogEvent {
	private JSONObject body = new JSONObject();

	public BarShow(EMConstant.LeftSlideBarSource source){
		try {
			body.put("source", source.toString());
		} catch (JSONException ignored) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "bar_show";
	}


}
