package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.live.business.pushstream.api.PushStreamApi;
import com.zalretor.live.network.api.RoomApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasting from the live tab's start button: the prestart, the start screen, the broadcast
 * screen, and closing the show to its summary; a user who is no anchor gets the recruit page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveBroadcastTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    private LiveHallFragment loggedInHall() throws Exception {
        LiveHallFragment hall = LiveHallTest.openLiveTab(host, backend);
        // a new process has a new live API: the one an earlier test in this sandbox made still names its server
        Field api = PushStreamApi.class.getDeclaredField("apiService");
        api.setAccessible(true);
        api.set(PushStreamApi.getInstance(), Speedy.get().appendObservalApi(RoomApi.class));
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800000001");
        UserInfoManager.saveLoginInfo(host.top(), new Gson().fromJson("{\"uid\":10001,\"phone\":\"13800000001\"}", LoginRsp.class));
        return hall;
    }

    private static DialogFragment confirmDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(R.id.btn_confirm) != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void anAnchorGoesLiveAndClosesTheShow() throws Exception {
        loggedInHall().getView().findViewById(R.id.rl_live_start).performClick();
        host.runUntil("LiveStartActivity", Duration.ofSeconds(20));
        Activity start = host.top();
        assertEquals("我的直播间", ((TextView) start.findViewById(R.id.et_live_title)).getText().toString());

        // the requests that start the show leave the main thread (on a device, a request on it fails)
        List<Object> onMainThread = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> {
            if (Looper.myLooper() == Looper.getMainLooper() && observable.getClass().getName().startsWith("retrofit2.")) {
                onMainThread.add(observable);
            }
            return observer;
        });
        ((TextView) start.findViewById(R.id.et_live_title)).setText("今晚唱歌");
        start.findViewById(R.id.btn_start_live).performClick();
        RxJavaPlugins.setOnObservableSubscribe(null);
        host.runUntil("LiveStreamPushActivity", Duration.ofSeconds(20));
        assertTrue(backend.server.received("api/live/room/start/").get(0).contains("rtmp://"));
        assertTrue(backend.server.received("api/live/room/update/").get(0).contains("今晚唱歌"));
        assertTrue(onMainThread.toString(), onMainThread.isEmpty());

        FragmentActivity live = (FragmentActivity) host.top();
        LiveHallTest.await(() -> live.findViewById(R.id.live_banner).getVisibility() == View.VISIBLE);
        LiveHallTest.tapMiddle(live);
        assertEquals(null, confirmDialog(live));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_banner).getVisibility());
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LiveHallTest.await(() -> confirmDialog(live) != null);
        confirmDialog(live).getDialog().findViewById(R.id.btn_confirm).performClick();
        host.runUntil("PushStreamOverActivity", Duration.ofSeconds(20));
        LiveHallTest.await(() -> StartMain.texts(host.top()).contains("00:01:00"));

        assertTrue(backend.server.received("api/live/room/stop/").get(0).contains("6001"));
        assertTrue(StartMain.texts(host.top()).toString(), StartMain.texts(host.top()).contains("00:01:00"));
    }

    @Test
    public void aFreeVoiceDanmuFromAViewerWithNoLevelLeavesTheShowOn() throws Exception {
        // a new process has a new push client manager (the room's danmu come over MQTT v1)
        Field instance = Class.forName(MQTTManager.class.getName() + "$Holder").getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<MQTTManager> create = MQTTManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        loggedInHall().getView().findViewById(R.id.rl_live_start).performClick();
        host.runUntil("LiveStartActivity", Duration.ofSeconds(20));
        host.top().findViewById(R.id.btn_start_live).performClick();
        host.runUntil("LiveStreamPushActivity", Duration.ofSeconds(20));
        FragmentActivity live = (FragmentActivity) host.top();

        // 小红 has no live level yet
        ((JsonObject) backend.server.store.get("live")).getAsJsonObject("me").remove("level");
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.postAs(backend, "13800000002", "api/live/danmu/voice/",
                "{\"room_id\":2001,\"text\":\"\",\"uri\":\"live/audio/1\",\"duration\":3,\"md5\":\"a1\"}");
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.postAs(backend, "13800000002", "api/live/danmu/", "{\"room_id\":2001,\"text\":\"晚上好\"}");
        LiveHallTest.await(() -> LiveHallTest.texts(live.findViewById(R.id.rv_comment)).contains("晚上好"));

        assertTrue(LiveHallTest.texts(live.findViewById(R.id.rv_comment)).contains("晚上好"));
        host.closeAll();
    }

    @Test
    public void aUserWhoIsNoAnchorGetsTheRecruitPage() throws Exception {
        ((JsonObject) backend.server.store.get("live")).getAsJsonObject("me").addProperty("is_anchor", 0);
        loggedInHall().getView().findViewById(R.id.rl_live_start).performClick();
        Intent[] next = new Intent[1];
        // the main screen's permission request may be started first
        LiveHallTest.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.live.anthor.apply".equals(next[0].getAction()));

        assertEquals("com.live.anthor.apply", next[0].getAction());
        assertEquals(backend.server.url() + "anchor/apply", next[0].getStringExtra("apply_url"));
        assertTrue(backend.server.received("api/live/room/start/").isEmpty());
    }
}
