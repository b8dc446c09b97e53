/*
 * Builds an author_page event from a category id, an author id and a source. CommentClickAuthorLog
 * uses the same type string, so the two differ only by their keys. A null source throws
 * NullPointerException.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AuthorPageClick implements LogEvent {
	private JSONObject body = new JSONObject();
	public AuthorPageClick(int categoryId, long authorId, EMConstant.AuthorPageSource source){
		try {
			body.put("category_id", categoryId);
			body.put("author_id", authorId);
			body.put("source", source.toString());
		} catch (JSONException e) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "author_page";
	}
}
