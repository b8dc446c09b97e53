package com.lorvidor.lazymelon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import backend.BackendRule;
import com.google.gson.JsonParser;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.mqtt.MQTTManager;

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
 * Messages: the bottom "msg" tab of the main screen shows the message-centre page for
 * the signed-in user, and unread counts pushed to the main screen light its red point.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMsgTabTest {
    @Rule public BackendRule backend = new BackendRule();

    /** From the launcher to the main screen, signed in as 10001. */
    private StartMain mainScreen() throws Exception {
        ChatTabTest.signIn(backend, "13800000001");
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
            .putString("uh_u_i_v", "10001").putString("uh_p_h_v", "13800000001").commit();
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        return host;
    }

    @Test
    public void msgTabLoadsTheMessagePageOfTheUser() throws Exception {
        FourFeedActivity main = (FourFeedActivity) mainScreen().top();
        main.findViewById(R.id.four_feed_bottom_tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        UserMsgFragment page = (UserMsgFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_tab_msg");
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("myMessageGC") && url.contains("uid=10001"));
    }

    /** The route /act/userMsgActivity opens the user's message page on the kind of message asked. */
    @Test
    public void routeOpensTheUsersMessagePage() throws Exception {
        StartMain host = mainScreen();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/act/userMsgActivity").withInt("msg_type", 2).navigation(host.top());
        host.runUntil("UserMsgActivity", Duration.ofSeconds(10));
        String url = shadowOf((WebView) host.top().findViewById(R.id.comment_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("myMessageGC") && url.contains("msg_type=2") && url.contains("uid=10001"));
    }

    /** The message page asks, through its bridge (goto_page /chat_group), for a notice's group, which opens and is joined. */
    @Test
    public void theMessagePageOpensANoticesGroup() throws Exception {
        StartMain host = mainScreen();
        FourFeedActivity main = (FourFeedActivity) host.top();
        main.findViewById(R.id.four_feed_bottom_tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UserMsgFragment page = (UserMsgFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_tab_msg");
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", "{\"data\":{\"action\":\"goto_page\",\"url\":\"/chat_group\","
            + "\"data\":\"{\\\"group_id\\\":\\\"g1002\\\",\\\"source\\\":\\\"notice\\\"}\"}}");
        host.runUntil("ChatGroupActivity", Duration.ofSeconds(10));
        assertEquals("ChatGroupActivity", host.top().getClass().getSimpleName());
        await(() -> !backend.server.received("api/interactive/chatroom/join/").isEmpty());
        assertTrue(backend.server.received("api/interactive/chatroom/join/").get(0).contains("g1002"));
    }

    /** Unread counts the server pushes (MQTT v1 "chatroom", feed_unread_tips) light the msg tab's red point. */
    @Test
    public void pushedUnreadCountsLightTheMsgTab() throws Exception {
        ChatTabTest.signIn(backend, "13800000001");
        StartMain.pointAt(backend.server);
        // a new process has a new v1 client manager too
        Class<?> holder = Class.forName(MQTTManager.class.getName() + "$Holder");
        java.lang.reflect.Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        java.lang.reflect.Constructor<MQTTManager> create = MQTTManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
            .putString("uh_u_i_v", "10001").putString("uh_p_h_v", "13800000001").commit();
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        FourFeedActivity main = (FourFeedActivity) host.top();
        View redPoint = main.findViewById(R.id.four_feed_bottom_tab_msg_red_point);
        await(() -> !backend.server.received("api/mqtt/auth").isEmpty() && MQTTManager.getInstance().isConnected());
        assertEquals(View.GONE, redPoint.getVisibility());

        String udid = JsonParser.parseString(backend.server.received("api/mqtt/auth").get(0)).getAsJsonObject().get("udid").getAsString();
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + backend.server.mqttPort(), "server", new MemoryPersistence());
        server.connect();
        server.publish("uh/" + udid, ("{\"msg_id\":\"n1\",\"tag\":\"chatroom\",\"data_type\":\"feed_unread_tips\",\"ts\":5,\"meta\":{},"
            + "\"plain_data\":{\"interact_count\":2,\"notice_count\":1}}").getBytes(StandardCharsets.UTF_8), 1, false);
        server.disconnect();
        await(() -> redPoint.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
