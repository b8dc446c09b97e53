/*
 * Wraps a Yii snapshot as a log event of type "click_feed_ipo" whose body holds the snapshot's
 * JSON encrypted with AesCipher.
 */
package com.zalretor.android.lib.analysis;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AesCipher;
import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.analysis.analyzer.YiAnalyzer;

import org.json.JSONObject;

public class YiEvent implements LogEvent {
    private final JSONObject body = new JSONObject();


    public YiEvent(YiAnalyzer.Yii yii) {
        try {
            // The key comes from the first 32 characters of the token and the second argument from
            // the first 16 of the udid. A shorter token or udid, or any other failure, is
            // swallowed, leaving body as an empty JSONObject.
            String token = TicketManager.get().fetchToken().getToken();
            String udid = MainApplication.getInstance().getUdid();
            String data = AesCipher.encrypt(token.substring(0, 32), udid.substring(0, 16), new Gson().toJson(yii));
            body.put("data", data);
        } catch (Exception e ) {

        }
    }


    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "click_feed_ipo";
    }
}
