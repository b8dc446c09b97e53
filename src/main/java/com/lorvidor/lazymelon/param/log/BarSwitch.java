/*
 * Builds a bar_switch event from the current video's id, category and extra data, with no source
 * key. A null video throws NullPointerException, since only JSONException is caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarSwitch implements LogEvent {
	private JSONObject body = new JSONObject();
	public BarSwitch(VideoData videoData){
		try {
			body.put("vid", videoData.getVid());
			body.put("category_id",videoData.getCategoryId());
			body.put("extra", videoData.getExtra());
		} catch (JSONException ignored) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "bar_switch";
	}

}
