/*
 * Builds a second_layer event from the video's id, category, cid, impression id and extra data. A
 * null video throws NullPointerException, and keys put before a failing put stay in the body.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CommentClikeMoreLog implements LogEvent {

	private JSONObject body = new JSONObject();

	public CommentClikeMoreLog(VideoData videoData){
	  try {
		  body.put("vid", videoData.getVid());
		  body.put("category_id", videoData.getCategoryId());
		  body.put("cid",  videoData.getCid());
		  body.put("impression_id", videoData.getImpressionId());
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
		return "second_layer";
	}

}
