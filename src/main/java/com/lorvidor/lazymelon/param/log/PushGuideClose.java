package com.lorvidor.lazymelon.param.log;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGuideClose implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushGuideClose(Context context, EMConstant.PushGuideCloseSource source) {
        try {
            body.put("notification_enabled", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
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
        return "push_guide_close";
    }
}
