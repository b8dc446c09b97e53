/*
 * Builds an app_start log event body from the launch source, the corner mark flag and the time.
 * The longer constructor adds from, vid and push_callback only when their inputs are set.
 */
package com.lorvidor.lazymelon.param.log;

import android.text.TextUtils;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public final class AppStart implements LogEvent {
	private JSONObject body = new JSONObject();

	public AppStart(String source, String cornerShow, long time) {
		try {
			// An empty or null source is recorded as normal.
			body.put("source", TextUtils.isEmpty(source) ? "normal" : source);
			// The flag is inserted unquoted into a string, so "true" gives
			// {"corner_mark_is_show":true} stored as text, not as a nested object.
			body.put("extra", String.format("{\"corner_mark_is_show\":%s}", cornerShow));
			// Integer division by 1000 drops the remainder, so 12345 becomes 12.
			body.put("time", time / 1000);
		} catch (Exception ignored) {
		}
	}

	public AppStart(String source, String cornerShow, long time, boolean fromSns, String fromVid, String pushCallback) {
		try {
			body.put("source", TextUtils.isEmpty(source) ? "normal" : source);
			body.put("extra", String.format("{\"corner_mark_is_show\":%s}", cornerShow));
			body.put("time", time / 1000);
			if (fromSns) {
				body.put("from", "sns");
			}
			if (!TextUtils.isEmpty(fromVid)) {
				body.put("vid", fromVid);
			}
			if (!TextUtils.isEmpty(pushCallback)) {
				body.put("push_callback", pushCallback);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getEventBody() {
		return body;
	}

	@Override
	public String getEventType() {
		return "app_start";
	}
}
