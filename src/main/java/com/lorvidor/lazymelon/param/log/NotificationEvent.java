package com.lorvidor.lazymelon.param.log;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public NotificationEvent(Context context) {
        try {
            body.put("notification_enabled", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "notification";
    }
}
