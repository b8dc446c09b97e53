/*
 * Builds a bar_clk event from the slide bar source, fields of the current video and the target
 * category id.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarClick implements LogEvent {

	private JSONObject body = new JSONObject();

	/**
	 * Both source and videoData must be non-null, since only JSONException is caught. Keys put
	 * before a failing put stay in the body.
	 */
	public BarClick(EMConstant.LeftSlideBarSource source, VideoData videoData, int categoryIdTo) {
		try {
			body.put("source", source.toString());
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
		return "bar_clk";
	}

}
