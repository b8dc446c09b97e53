/*
 * Builds a bar_fold event from the slide bar source and the current video's id, category and extra
 * data. A null source or video throws NullPointerException, since only JSONException is caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarFold implements LogEvent {
	private JSONObject body = new JSONObject();
	public BarFold(EMConstant.LeftSlideBarSource source, VideoData videoData){
		try {
			body.put("source", source.toString());
			body.put("vid", videoData.getVid());
			body.put("category_id", videoData.getCategoryId());
			body.put("extra", videoData.getExtra());
		} catch (JSONException e) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "bar_fold";
	}

}
