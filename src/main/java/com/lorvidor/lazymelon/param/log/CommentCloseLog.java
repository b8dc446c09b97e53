/*
 * Builds a com_layer_close event from the caller's source string and the video's id, category,
 * cid, impression id and extra data. A null source just leaves its key out, but a null video
 * throws NullPointerException.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CommentCloseLog implements LogEvent {

	private JSONObject body = new JSONObject();

	public CommentCloseLog(String source, VideoData videoData) {
		try {
			body.put("vid", videoData.getVid());
			body.put("source", source);
			body.put("category_id", videoData.getCategoryId());
			body.put("cid", videoData.getCid());
			body.put("impression_id", videoData.getImpressionId());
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
		return "com_layer_close";
	}
	
}
