/*
 * Builds a comment_click event from the shared comment fields set by CommentBase, plus the
 * toggle_on flag added after super().
 */
package com.lorvidor.lazymelon.param.log;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

@Deprecated
public class CommentClick extends CommentBase{
	public CommentClick(VideoData videoData, boolean on) {
		super(videoData);
		try {
			body.put("toggle_on", on);
		} catch (JSONException e) {
		}  
	}
	
	@Override
	public String getEventType() {
		return "comment_click";
	}
}
