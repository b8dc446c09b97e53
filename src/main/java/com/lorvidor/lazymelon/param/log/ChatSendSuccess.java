/*
 * Builds a sent_success event with one of three key sets, each with style normal: the audio length
 * alone, audio with video and message ids, or a text length.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ChatSendSuccess implements LogEvent {
	private JSONObject body = new JSONObject();

	/**
	 * The source is fixed to the audio enum and stored as the enum itself, not its toString()
	 * result.
	 */
	public ChatSendSuccess(int auDuration){
		try {
			body.put("source", EMConstant.ChatSendSource.audio);
			body.put("style", "normal");
			body.put("au_duration", auDuration);
		} catch (JSONException e) {
		}
	}
	/**
	 * The source's toString() runs first, so a null source throws NullPointerException before any
	 * key is put.
	 */
	public ChatSendSuccess(EMConstant.ChatSendSource source, int auDuration, long vid, long categoryId, long audioAuthorId, long auMessageId){
		try {
			body.put("source", source.toString());
			body.put("style", "normal");
			body.put("au_duration", auDuration);
			body.put("vid", vid);
			body.put("category_id", categoryId);
			body.put("audio_author_id", audioAuthorId);
			body.put("au_message_id", auMessageId);
		} catch (JSONException e) {
		}
	}

	/**
	 * Records text_length instead of the audio and id keys.
	 */
	public ChatSendSuccess(EMConstant.ChatSendSource source, int textLength) {
		try {
			body.put("source", source.toString());
			body.put("style", "normal");
			body.put("text_length", textLength);
		} catch (JSONException ignored) {
		}
	}
	@Override
	public JSONObject getEventBody() {
		return body;
	}
	@Override
	public String getEventType() {
		return "sent_success";
	}
}
