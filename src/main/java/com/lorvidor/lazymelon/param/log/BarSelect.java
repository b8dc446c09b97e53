/*
 * Builds a bar_select event from the current video's id, category and extra data, plus the target
 * category id. A null video throws NullPointerException out of the constructor.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarSelect implements LogEvent {
	private JSONObject body = new JSONObject();

	public BarSelect(VideoData videoData, int categoryIdTo){
		try {
			body.put("vid", videoData.getVid());
			body.put("category_id", videoData.getCategoryId());
			body.put("category_id_to", categoryIdTo);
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
		return "bar_select";
	}

}
