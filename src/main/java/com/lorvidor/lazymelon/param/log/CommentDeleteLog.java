/*
 * Builds a com_delet event from the video's id, category, cid, impression id and extra data, plus
 * the deleted comment's id. A null video throws NullPointerException, since only JSONException is
 * caught.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CommentDeleteLog implements LogEvent {

	private JSONObject body = new JSONObject();

	public CommentDeleteLog(VideoData videoData, long commentId){
	  try {
		  body.put("vid", videoData.getVid());
		  body.put("category_id", videoData.getCategoryId());
		  body.put("cid", videoData.getCid());
		  body.put("impression_id", videoData.getImpressionId());
		  body.put("comment_id", commentId);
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
		return "com_delet";
	}

}
