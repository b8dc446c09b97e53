/*
 * Builds a sent_fail event holding only the chat send source. The enum is stored as is, and a null
 * source leaves the body empty, since putting null removes the key.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ChatSendFail implements LogEvent {

	private JSONObject body = new JSONObject();
	public ChatSendFail(EMConstant.ChatSendSource source){
		try {
			body.put("source", source);
		} catch (JSONException e) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "sent_fail";
	}
}
