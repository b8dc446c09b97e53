package com.lorvidor.lazymelon.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.record.util.FastClickChecker;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Chat in a group (issue 12): a member opens the group from its id and sends a text, which the
 * server keeps for every member's next history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatGroupTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void memberSendsAText() throws Exception {
        JsonObject session = new JsonObject();
        session.addProperty("phone", "13800000001");
        backend.server.store.put("session", session);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001")
            .putString("uh_p_h_v", "13800000001").commit();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        // A new process has no last tap: Robolectric's clock restarts each test, the tap guard's static does not.
        java.lang.reflect.Field last = FastClickChecker.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
        ChatGroupActivity.start(app, "g1001", EMConstant.GroupChatSource.chat_square);
        ChatGroupActivity activity = Robolectric.buildActivity(ChatGroupActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> !backend.server.received("api/interactive/chatroom/join/").isEmpty());

        ((EditText) activity.findViewById(R.id.et_chat)).setText("大家好");
        activity.findViewById(R.id.tv_send).performClick();
        await(() -> !backend.server.received("api/interactive/chatroom/message/send/").isEmpty());
        JsonArray msgs = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001");
        assertEquals(1, msgs.size());
        assertEquals("10001", msgs.get(0).getAsJsonObject().getAsJsonObject("from").get("id").getAsString());
    }
}
