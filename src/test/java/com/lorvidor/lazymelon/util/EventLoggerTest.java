package com.lorvidor.lazymelon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.foundation.speedy.Speedy;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class EventLoggerTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void eventReachesTheLogServerEncoded() throws Exception {
        Speedy.get().activeLog(MainApplication.getInstance(), backend.speedyConfig());
        EventLogger.getInstance().postEventAsync("unit_event", new JSONObject().put("vid", 7));
        for (int i = 0; i < 500 && backend.server.received("log/").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, backend.server.received("log/").size());
        JSONObject log = new JSONObject(backend.server.received("log/").get(0));
        String hex = log.getString("body");
        byte[] body = new byte[hex.length() / 2];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ (log.getInt("time") % 10));
        }
        assertTrue(new String(body).contains("\"event\":\"unit_event\""));
    }
}
