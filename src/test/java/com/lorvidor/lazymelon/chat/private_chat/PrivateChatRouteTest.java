package com.lorvidor.lazymelon.chat.private_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.BackendRule;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.mqtt2.MQTTManager2;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Private chat from the start: the main screen's route /act/privateChat opens the native
 * chat with a peer, the text the peer sends is pushed to it over the broker, and a recalled one
 * leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivateChatRouteTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** From the launcher to the main screen, the route to the chat with 10002, the push client up. */
    private Activity openChat() throws Exception {
        ChatTabTest.signIn(backend, "13800000001");
        StartMain.pointAt(backend.server);
        ChatTabTest.newProcessMqtt();
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
            .putString("uh_u_i_v", "10001").putString("uh_p_h_v", "13800000001").commit();
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        ARouter.getInstance().build("/act/privateChat").withInt("type", 3)
            .withString("data", "{\"t_uid\":\"10002\",\"nick_name\":\"小红\"}").navigation(host.top());
        host.runUntil("PrivateChatNativeActivity", Duration.ofSeconds(10));
        await(() -> !backend.server.received("api/chatroom/history_list/").isEmpty());
        await(() -> !backend.server.received("mqtt/auth").isEmpty() && MQTTManager2.getInstance().isConnected());
        Thread.sleep(300);
        return host.top();
    }

    @Test
    public void routeOpensTheChatWhereThePeersTextArrives() throws Exception {
        Activity chat = openChat();
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"t_uid\":\"10001\",\"content_type\":1,\"content\":{\"body\":\"在吗\"}}");
        await(() -> ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗") != null);
        assertNotNull(ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗"));
    }

    /** In a pushed batch, the peer's text after another sender's message still reaches the open chat. */
    @Test
    public void thePeersTextAfterAnotherSendersInOneBatchArrives() throws Exception {
        Activity chat = openChat();
        String udid = ((JsonObject) backend.server.store.get("mqtt2_devices")).keySet().iterator().next();
        String batch = "{\"msg_id\":\"b1\",\"ts\":1,\"tag\":\"chat\",\"data_type\":\"V8:Msg\",\"meta\":{},\"plain_data\":["
            + "{\"msg_id\":\"pm8\",\"content_type\":1,\"content\":{\"body\":\"路过\"},\"from\":{\"id\":\"10003\"},\"to\":{\"id\":\"10001\"},\"send_time\":1},"
            + "{\"msg_id\":\"pm9\",\"content_type\":1,\"content\":{\"body\":\"在吗\"},\"from\":{\"id\":\"10002\"},\"to\":{\"id\":\"10001\"},\"send_time\":2}]}";
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + backend.server.mqttPort(), "admin", new MemoryPersistence());
        server.connect();
        server.publish("uh2/" + udid, batch.getBytes(StandardCharsets.UTF_8), 1, false);
        server.disconnect();
        await(() -> ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗") != null);
        assertNotNull(ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗"));
    }

    /** The talk button held: the voice is uploaded (over TLS, as in the group) and sent to the peer. */
    @Test
    @org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
    public void aHeldVoiceIsSentToThePeer() throws Exception {
        Activity chat = openChat();
        com.lorvidor.lazymelon.chatgroup.ChatGroupTest.uploadsReachTheStandIn(backend);
        chat.findViewById(R.id.btn_voice_or_text).performClick();
        com.lorvidor.lazymelon.chatgroup.ChatGroupTest.holdToTalk(chat);
        await(() -> backend.server.store.get("private_msgs") != null && ((JsonArray) backend.server.store.get("private_msgs")).size() > 0);
        JsonObject msg = ((JsonArray) backend.server.store.get("private_msgs")).get(0).getAsJsonObject();
        assertEquals("10002", msg.getAsJsonObject("to").get("id").getAsString());
        assertEquals(3, msg.get("content_type").getAsInt());
        assertTrue(msg.get("content").toString(), msg.get("content").toString().contains(backend.server.url() + "media/chat/1.amr"));
    }

    /** The title's "more" opens the chat's management: the ban switch bans the peer, "举报" opens the report screen. */
    @Test
    public void thePeerIsBannedAndReportedFromTheChatsManagement() throws Exception {
        Activity chat = openChat();
        chat.findViewById(R.id.iv_more).performClick();
        android.content.Intent manage = shadowOf(chat).getNextStartedActivity();
        Activity activity = org.robolectric.Robolectric.buildActivity(ManageReportActivity.class, manage).setup().get();
        await(() -> !backend.server.received("api/private_chat/banned/").isEmpty());
        android.view.View ban = activity.findViewById(R.id.switch_ban);
        ban.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ban.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> ((android.widget.CompoundButton) ban).isChecked());
        assertTrue(((JsonArray) backend.server.store.get("private_bans")).contains(new com.google.gson.JsonPrimitive(10002)));
        activity.findViewById(R.id.rl_report).performClick();
        android.content.Intent[] report = new android.content.Intent[1];
        // Implicit starts of the screens behind it (which the host drops too) are passed over.
        await(() -> (report[0] = shadowOf(activity).getNextStartedActivity()) != null && report[0].getComponent() != null);
        assertEquals(com.lorvidor.lazymelon.UserReportActivity.class.getName(), report[0].getComponent().getClassName());
        assertEquals(10002L, report[0].getLongExtra("vid", 0));
    }

    /** The server's recall command (CM:RECALL) takes the peer's message out of the open chat. */
    @Test
    public void aRecalledMessageLeavesTheChat() throws Exception {
        Activity chat = openChat();
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"t_uid\":\"10001\",\"content_type\":1,\"content\":{\"body\":\"发错了\"}}");
        await(() -> ChatTabTest.textView(chat.getWindow().getDecorView(), "发错了") != null);
        String udid = ((JsonObject) backend.server.store.get("mqtt2_devices")).keySet().iterator().next();
        String recall = "{\"msg_id\":\"r1\",\"ts\":1,\"tag\":\"chat\",\"data_type\":\"CM:RECALL\",\"meta\":{},"
            + "\"plain_data\":{\"msg_id\":[\"pm1\"],\"to\":\"10001\"}}";
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + backend.server.mqttPort(), "admin", new MemoryPersistence());
        server.connect();
        server.publish("uh2/" + udid, recall.getBytes(StandardCharsets.UTF_8), 1, false);
        server.disconnect();
        await(() -> ChatTabTest.textView(chat.getWindow().getDecorView(), "发错了") == null);
        assertNull(ChatTabTest.textView(chat.getWindow().getDecorView(), "发错了"));
    }
}
