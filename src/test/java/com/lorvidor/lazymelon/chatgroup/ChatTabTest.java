package com.lorvidor.lazymelon.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.RoomListBFragment;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.login.PhoneLoginTest;
import com.zalretor.mqtt2.MQTTManager2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browse and chat from the start: the chat tab of the main screen lists the groups,
 * a tap opens one, a text another member sends is pushed to the open group over the broker, and a
 * recalled one leaves it. A signed-out user reads a group and logs in to send.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatTabTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static JsonObject signIn(BackendRule backend, String phone) {
        JsonObject session = new JsonObject();
        session.addProperty("phone", phone);
        backend.server.store.put("session", session);
        return session;
    }

    /** A request of another user's client: the stand-in knows its user by the session's phone. */
    public static void postAs(BackendRule backend, String phone, String path, String data) throws Exception {
        JsonObject mine = (JsonObject) backend.server.store.get("session");
        signIn(backend, phone);
        HttpURLConnection http = (HttpURLConnection) new URL(backend.server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        http.getInputStream().readAllBytes();
        backend.server.store.put("session", mine);
    }

    /**
     * A new process has a new MQTT client manager: the one an earlier test's Application started
     * in this sandbox still works for that test's broker, which is gone.
     */
    public static void newProcessMqtt() throws Exception {
        Class<?> holder = Class.forName(MQTTManager2.class.getName() + "$Holder");
        java.lang.reflect.Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        java.lang.reflect.Constructor<MQTTManager2> create = MQTTManager2.class.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());
    }

    public static View textView(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the launcher to the chat tab, a tap on the group, its page joined and the push client up. */
    private Activity openGroupFromTab() throws Exception {
        signIn(backend, "13800000001");
        return openGroup(true, "睡前听什么歌");
    }

    private final StartMain host = new StartMain();
    private FourFeedActivity main;

    private Activity openGroup(boolean signedIn, String name) throws Exception {
        StartMain.pointAt(backend.server);
        newProcessMqtt();
        if (signedIn) {
            RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
                .putString("uh_u_i_v", "10001").putString("uh_p_h_v", "13800000001").commit();
        } else {
            PhoneLoginTest.signedOutInANewProcess();
        }
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        main = (FourFeedActivity) host.top();
        TabLayout tabs = main.getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == RoomListFragment.class) tabs.getTabAt(i).select();
        }
        View decor = main.getWindow().getDecorView();
        await(() -> textView(decor, name) != null);
        View item = textView(decor, name);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        host.runUntil("ChatGroupActivity", Duration.ofSeconds(10));
        // the group is joined and the client's connection (which the main screen started) is up
        await(() -> !backend.server.received("api/chatroom/history_list/").isEmpty());
        await(() -> !backend.server.received("mqtt/auth").isEmpty() && MQTTManager2.getInstance().isConnected());
        Thread.sleep(300);
        return host.top();
    }

    @Test
    public void chatTabOpensAGroupWhereAnotherMembersTextArrives() throws Exception {
        Activity group = openGroupFromTab();
        postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"有人在吗\"}}");
        await(() -> textView(group.getWindow().getDecorView(), "有人在吗") != null);
        assertTrue(textView(group.getWindow().getDecorView(), "有人在吗") != null);
    }

    /**
     * A first visit's list queues a random group for 2.5 s later (RoomListBFragment.loadingEnd); the
     * tapped group's page covers the main screen, whose tab is paused and drops it. Back, the tab resumes.
     */
    @Test
    public void aGroupTappedOnAFirstVisitStaysTheOnePageOnTop() throws Exception {
        Activity group = openGroup(false, "最爱的一首粤语歌");
        for (int i = 0; i < 10; i++) host.runUntil("ChatGroupActivity", Duration.ofSeconds(1)); // 6 s on the main looper
        assertSame(group, host.top());
        assertTrue(textView(group.getWindow().getDecorView(), "最爱的一首粤语歌") != null);
        List<String> joins = backend.server.received("api/interactive/chatroom/join/");
        assertEquals(1, joins.size());
        assertTrue(joins.get(0).contains("g1002"));
        RoomListBFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomListBFragment) list = (RoomListBFragment) f;
        }
        assertFalse(list.isForeground());
        group.finish();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(5));
        assertTrue(list.isForeground());
    }

    /** The server's recall command (V8:CmdMsg, operation recall) takes the message out of the open group. */
    @Test
    public void aRecalledMessageLeavesTheOpenGroup() throws Exception {
        Activity group = openGroupFromTab();
        postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"发错了\"}}");
        await(() -> textView(group.getWindow().getDecorView(), "发错了") != null);

        String udid = ((JsonObject) backend.server.store.get("mqtt2_devices")).keySet().iterator().next();
        String recall = "{\"msg_id\":\"r1\",\"ts\":1,\"tag\":\"chatgroup\",\"data_type\":\"V8:CmdMsg\",\"meta\":{},"
            + "\"plain_data\":[{\"msg_id\":\"c1\",\"content\":{\"extra\":{\"operation\":\"recall\","
            + "\"data\":\"{\\\"msg_id\\\":[\\\"g1001-1\\\"],\\\"to\\\":\\\"g1001\\\"}\"}},"
            + "\"from\":{\"id\":\"10002\"},\"to\":{\"id\":\"g1001\"}}]}";
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + backend.server.mqttPort(), "admin", new MemoryPersistence());
        server.connect();
        server.publish("uh2/" + udid, recall.getBytes(StandardCharsets.UTF_8), 1, false);
        server.disconnect();
        await(() -> textView(group.getWindow().getDecorView(), "发错了") == null);
        assertNull(textView(group.getWindow().getDecorView(), "发错了"));
    }

    /** A flower's rank of one, pushed after a rank of two, leaves the second seat empty, not with the earlier second's avatar. */
    @Test
    public void aSeatAPushedFlowerRankLeavesIsEmptied() throws Exception {
        JsonObject event = new JsonObject(); // the group's head event, whose icon shows the rank row
        event.addProperty("icon_url", backend.server.url() + "media/splash/splash.png");
        backend.server.store.get("chat_groups").getAsJsonObject().getAsJsonObject("g1001").add("event_icon", event);
        Activity group = openGroupFromTab();
        postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"一朵花\"}}");
        await(() -> textView(group.getWindow().getDecorView(), "一朵花") != null);
        RecyclerView rank = group.findViewById(R.id.rv_rank);
        BooleanSupplier secondSeatShown = () -> rank.getChildCount() > 1
            && ((android.widget.ImageView) rank.getChildAt(1).findViewById(R.id.author_icon_view)).getDrawable() != null;
        String udid = ((JsonObject) backend.server.store.get("mqtt2_devices")).keySet().iterator().next();
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + backend.server.mqttPort(), "admin", new MemoryPersistence());
        server.connect();
        String[] tops = {"{\\\"uid\\\":\\\"10002\\\"},{\\\"uid\\\":\\\"10003\\\"}", "{\\\"uid\\\":\\\"10002\\\"}"};
        for (int i = 0; i < tops.length; i++) {
            String like = "{\"msg_id\":\"l" + i + "\",\"ts\":1,\"tag\":\"chatgroup\",\"data_type\":\"V8:CmdMsg\",\"meta\":{},"
                + "\"plain_data\":[{\"msg_id\":\"c" + i + "\",\"content\":{\"extra\":{\"operation\":\"like_message\",\"data\":"
                + "\"{\\\"msg_id\\\":\\\"g1001-1\\\",\\\"msg_detail\\\":{\\\"msgId\\\":\\\"g1001-1\\\",\\\"uid\\\":\\\"10002\\\"},"
                + "\\\"flower_rank_top3\\\":[" + tops[i] + "]}\"}},\"from\":{\"id\":\"10002\"},\"to\":{\"id\":\"g1001\"}}]}";
            server.publish("uh2/" + udid, like.getBytes(StandardCharsets.UTF_8), 1, false);
            boolean two = i == 0;
            await(() -> secondSeatShown.getAsBoolean() == two);
            assertEquals(two, secondSeatShown.getAsBoolean());
        }
        server.disconnect();
    }

    /**
     * A signed-out user reads a group (the stand-in lets a guest in) and is asked to log in on sending;
     * after a phone login with a nickname of their own, their message shows that nickname.
     */
    @Test
    public void aGuestReadsAGroupAndSendsUnderTheNicknameChosenAtLogin() throws Exception {
        postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"有人在吗\"}}");
        Activity group = openGroup(false, "睡前听什么歌");
        View decor = group.getWindow().getDecorView();
        await(() -> textView(decor, "有人在吗") != null);
        assertTrue(textView(decor, "有人在吗") != null);

        ((EditText) group.findViewById(R.id.et_chat)).setText("大家好");
        group.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("登录后才可聊天", ((TextView) asked.findViewById(R.id.quick_title)).getText().toString());
        asked.findViewById(R.id.ql_rl_sj_login).performClick();
        PhoneLoginTest.logInWithANickname(host, backend, "13900000009", "阿青");
        host.runUntil("ChatGroupActivity", Duration.ofSeconds(10));
        await(() -> "阿青".equals(UserInfoManager.getNickName(group)));

        ((EditText) group.findViewById(R.id.et_chat)).setText("我来了");
        group.findViewById(R.id.tv_send).performClick();
        await(() -> textView(decor, "我来了") != null);
        View row = textView(decor, "我来了");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertEquals("阿青", ((TextView) row.findViewById(R.id.tv_xgroup_name)).getText().toString());
    }
}
