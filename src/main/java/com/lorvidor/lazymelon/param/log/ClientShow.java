/*
 * Builds a client_show event on the body prepared by VideoPlayEvent and adds the current time in
 * whole seconds. The enum constructor passes from.toString() to the String constructor, so a null
 * from throws NullPointerException.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

@Deprecated
public class ClientShow extends VideoPlayEvent{
	public ClientShow(VideoData vd, EMConstant.ClientShowFrom from, EMConstant.PlayListSource source){
		this(vd, from.toString(), source);
	}
	public ClientShow(VideoData vd, String from,  EMConstant.PlayListSource source){
		super(vd, from, source);
		try {
			body.put("time", System.currentTimeMillis()/1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getEventType() {
		return "client_show";
	}
}
