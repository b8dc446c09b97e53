/*
 * Log event "ugc_enter_clk" built on UgcEvent, whose constructor has already created the body
 * before the "source" string is added.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;

@Deprecated
public class UgcClick extends UgcEvent {

    public UgcClick(EMConstant.UgcClickSource source) {
        try {
            body.put("source", source.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "ugc_enter_clk";
    }
}
