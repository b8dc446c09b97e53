package com.lorvidor.lazymelon.chat.private_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Private chat: a text user 10001 sends to 10002 is kept by the server for 10002's
 * history; a text with a blocked word is stopped by the content check and never sent; a muted
 * user's notice closes with the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PrivateChatTest {
    @Rule public BackendRule backend = new BackendRule();

    private PrivateChatNativeActivity activity;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void open() throws Exception {
        JsonObject session = new JsonObject();
        session.addProperty("phone", "13800000001");
        backend.server.store.put("session", session);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001")
            .putString("uh_p_h_v", "13800000001").commit();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        Intent intent = new Intent(app, PrivateChatNativeActivity.class)
            .putExtra("type", 3).putExtra("data", "{\"t_uid\":\"10002\",\"nick_name\":\"小红\"}");
        activity = Robolectric.buildActivity(PrivateChatNativeActivity.class, intent).setup().get();
        await(() -> !backend.server.received("api/chatroom/history_list/").isEmpty());
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_chat)).setText(text);
        activity.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void textReachesThePeer() throws Exception {
        type("你好");
        // the request is recorded as it arrives, the message once the handler has kept it
        await(() -> backend.server.store.containsKey("private_msgs") && ((JsonArray) backend.server.store.get("private_msgs")).size() > 0);
        JsonArray msgs = (JsonArray) backend.server.store.get("private_msgs");
        assertEquals(1, msgs.size());
        assertEquals("10002", msgs.get(0).getAsJsonObject().getAsJsonObject("to").get("id").getAsString());
        assertEquals("你好", msgs.get(0).getAsJsonObject().getAsJsonObject("content").get("body").getAsString());
    }

    /** A chat screen created again (its list restored) shows the history that arrives. */
    @Test
    public void aRecreatedChatShowsItsHistory() throws Exception {
        type("你好");
        await(() -> backend.server.store.containsKey("private_msgs") && ((JsonArray) backend.server.store.get("private_msgs")).size() > 0);
        ActivityController<PrivateChatNativeActivity> chat =
            Robolectric.buildActivity(PrivateChatNativeActivity.class, activity.getIntent()).setup();
        await(() -> backend.server.received("api/chatroom/history_list/").size() > 1);
        chat.recreate();
        await(() -> backend.server.received("api/chatroom/history_list/").size() > 2);
        await(() -> ChatTabTest.textView(chat.get().getWindow().getDecorView(), "你好") != null);
        assertNotNull(ChatTabTest.textView(chat.get().getWindow().getDecorView(), "你好"));
    }

    /** A muted user's send shows the mute notice, which closes with its chat. */
    @Test
    public void theMuteNoticeClosesWithItsChat() throws Exception {
        type("你好");
        await(() -> backend.server.store.containsKey("private_msgs") && ((JsonArray) backend.server.store.get("private_msgs")).size() > 0);
        backend.server.store.put("muted", JsonParser.parseString("[\"10001\"]"));
        ActivityController<PrivateChatNativeActivity> chat =
            Robolectric.buildActivity(PrivateChatNativeActivity.class, activity.getIntent()).setup();
        await(() -> ChatTabTest.textView(chat.get().getWindow().getDecorView(), "你好") != null);
        activity = chat.get();
        type("还在吗");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        activity.finish();
        chat.pause().stop().destroy();
        assertFalse(notice.isShowing());
    }

    @Test
    public void blockedWordIsNotSent() throws Exception {
        type("这是违禁词");
        await(() -> !backend.server.received("api/chatroom/content_security/").isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.server.received("api/chatroom/content_security/").size());
        assertTrue(backend.server.received("api/interactive/chatroom/message/send/").isEmpty());
    }
}
