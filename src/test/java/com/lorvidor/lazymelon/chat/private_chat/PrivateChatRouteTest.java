package com.lorvidor.lazymelon.chat.private_chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.BackendRule;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.mqtt2.MQTTManager2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Private chat (issue 13) from the start: the main screen's route /act/privateChat opens the native
 * chat with a peer, and the text the peer sends is pushed to it over the broker.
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

    @Test
    public void routeOpensTheChatWhereThePeersTextArrives() throws Exception {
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
        Activity chat = host.top();
        await(() -> !backend.server.received("api/chatroom/history_list/").isEmpty());
        await(() -> !backend.server.received("mqtt/auth").isEmpty() && MQTTManager2.getInstance().isConnected());
        Thread.sleep(300);

        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"t_uid\":\"10001\",\"content_type\":1,\"content\":{\"body\":\"在吗\"}}");
        await(() -> ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗") != null);
        assertNotNull(ChatTabTest.textView(chat.getWindow().getDecorView(), "在吗"));
    }
}
