/*
 * Log event of type flower_card_show with an empty JSON body; create() simply returns a new
 * instance.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

public class FlowerCardShowLog implements LogEvent {

	public static FlowerCardShowLog create() {
		return new FlowerCardShowLog();
	}

	@Override
	public String getEventType() {
		return "flower_card_show";
	}

	@Override
	public JSONObject getEventBody() {
		return new JSONObject();
	}
}
