package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.lorvidor.lazymelon.view.RecyclerViewPager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.live.business.pullstream.liveroom.LiveFragment;
import com.zalretor.live.business.pullstream.liveroom.LivePagerActivity;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.player.VideoPlayerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The live tab of the main screen against the backend stand-in: the hall lists the rooms, its
 * hongbao and lottery pop-ups show, a tap opens the room pager on that room, a swipe enters the
 * next; each room shows its own viewers, count (the user who joined counted) and hot value; its
 * stream pauses only in the background, and stays paused behind the mobile data tip. (A swipe or tap to the tab shows the hall only in the Jarvis package, and PackageChecker
 * is told no package; see README.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveHallTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    /** Runs the main looper until done holds, for at most about 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String popups(Fragment page) {
        StringBuilder all = new StringBuilder();
        for (Fragment f : page.getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) all.append(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
        }
        return all.toString();
    }

    private boolean joined(String room) {
        return backend.server.received("api/live/room/join/").stream().anyMatch(body -> body.contains(room));
    }

    /** The page of one room in the room pager, once it is laid out; null before. */
    static View roomPage(Activity pager, long roomId) {
        for (Fragment f : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment && f.getView() != null
                    && ((CommonRoomBean) f.getArguments().getSerializable("key_data")).getRoom_id() == roomId) {
                return f.getView();
            }
        }
        return null;
    }

    /** The room's header: its viewer count, its hot value and how many viewers' avatars it shows. */
    static String header(Activity pager, long roomId) {
        View page = roomPage(pager, roomId);
        if (page == null) return "";
        RecyclerView viewers = page.findViewById(R.id.rv_header);
        return ((TextView) page.findViewById(R.id.tv_user_num)).getText() + " "
                + ((TextView) page.findViewById(R.id.tv_watch_hot)).getText() + " "
                + (viewers.getAdapter() == null ? 0 : viewers.getAdapter().getItemCount());
    }

    /** A finger put down and lifted in the middle of the activity's window. */
    static void tapMiddle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) all.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * From the launcher to the main screen, which opens on its live tab when the server's config
     * names it the first tab (feed_tab_show 10); gives the hall on screen.
     */
    static LiveHallFragment openLiveTab(StartMain host, BackendRule backend) throws Exception {
        ((JsonObject) backend.server.store.get("config")).addProperty("feed_tab_show", 10);
        StartMain.pointAt(backend.server);
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        FourFeedActivity main = (FourFeedActivity) host.top();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveHallFragment) {
                return (LiveHallFragment) page;
            }
        }
        throw new AssertionError("no live tab");
    }

    @Test
    public void hallListsTheRoomsAndATapOpensTheRoom() throws Exception {
        LiveHallFragment hall = openLiveTab(host, backend);
        View root = hall.getView();
        await(() -> texts(root).contains("深夜电台") && popups(hall).contains("去送礼"));

        assertTrue(texts(root).contains("春日的歌"));
        assertTrue(texts(root).contains("深夜电台"));
        assertTrue(backend.server.received("api/live/shows/top/").size() > 0);
        assertTrue(popups(hall), popups(hall).contains("小鹿") && popups(hall).contains("去送礼"));

        RecyclerView list = ((EasyRecyclerView) root.findViewById(R.id.rv_live_hall_list)).getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.runUntil("LivePagerActivity", Duration.ofSeconds(5));
        assertEquals(LivePagerActivity.class, host.top().getClass());
        await(() -> joined("1001"));
        assertTrue(joined("1001"));
        // the room's own viewers (three) and hot value; its 100 listed viewers and the user who joined
        Activity pager = host.top();
        await(() -> header(pager, 1001).equals("101 1000 3"));
        assertEquals("101 1000 3", header(pager, 1001));

        // A tap in the middle of the room closes nothing: neither the room nor its banner.
        Activity room = host.top();
        await(() -> room.findViewById(R.id.live_banner).getVisibility() == View.VISIBLE);
        tapMiddle(room);
        assertFalse(room.isFinishing());
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_banner).getVisibility());

        ((RecyclerViewPager) host.top().findViewById(R.id.rvp_rooms)).smoothScrollToPosition(1);
        await(() -> joined("1002"));
        assertTrue(joined("1002"));
        await(() -> header(pager, 1002).equals("201 2000 1"));
        assertEquals("201 2000 1", header(pager, 1002));
    }

    /**
     * A signed-in user's text and voice danmu show once each in the room, under their name: the room's
     * echo of them is known as their own. Another viewer's text arrives after them, under theirs.
     */
    @Test
    public void theUsersOwnDanmuShowOnceUnderTheirName() throws Exception {
        // signed in at an earlier start, the microphone granted then
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(StartMain.PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("USER_INFO_SP_V.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"uh_u_i_v\">10001</string>\n    <string name=\"uh_n_n_v\">小明</string>\n</map>\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.resolve("AUDIO_PERMISSION_ISHAVE.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <boolean name=\"AUDIO_PERMISSION_ISHAVE_KEY\" value=\"true\" />\n</map>\n").getBytes(StandardCharsets.UTF_8));
        ChatTabTest.signIn(backend, "13800000001");
        // a new process has a new push client manager (the room's danmu come over MQTT v1)
        Class<?> holder = Class.forName(MQTTManager.class.getName() + "$Holder");
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<MQTTManager> create = MQTTManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        View hall = openLiveTab(host, backend).getView();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        await(() -> texts(hall).contains("春日的歌"));
        RecyclerView rooms = ((EasyRecyclerView) hall.findViewById(R.id.rv_live_hall_list)).getRecyclerView();
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.runUntil("LivePagerActivity", Duration.ofSeconds(5));
        Activity pager = host.top();
        await(() -> joined("1001") && roomPage(pager, 1001) != null);
        View room = roomPage(pager, 1001);

        room.findViewById(R.id.tv_comment_hint).performClick();
        ((TextView) room.findViewById(R.id.et_comment)).setText("主播好");
        room.findViewById(R.id.tv_comment_send).performClick();
        await(() -> !backend.server.received("api/live/danmu/").isEmpty());

        // held to talk: the recording is what the microphone would write
        View talk = room.findViewById(R.id.rv_comment_record);
        com.zalretor.android.chocliz.ChoclizRecordTest.holdAndSpeak(talk, "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1));
        await(() -> !backend.server.received("api/live/danmu/voice/").isEmpty());
        View comments = room.findViewById(R.id.rv_comment);
        await(() -> texts(comments).contains("″")); // its request is logged before it is sent as the signed-in user's

        ChatTabTest.postAs(backend, "13800000002", "api/live/danmu/", "{\"room_id\":1001,\"text\":\"晚上好\"}");
        await(() -> texts(comments).contains("晚上好"));
        String shown = texts(comments);
        assertTrue(shown, shown.contains("小红") && shown.contains("晚上好"));
        assertEquals(shown, 1, shown.split("主播好", -1).length - 1);
        assertEquals(shown, 2, shown.split("小明", -1).length - 1);
        assertEquals(shown, 1, shown.split("″", -1).length - 1);
    }

    /**
     * From the launcher, the hall's first room (1001) tapped, with mobile data allowed at an earlier
     * room or not: gives the room pager once that room is laid out.
     */
    private Activity openFirstRoom(boolean dataAllowed) throws Exception {
        View hall = openLiveTab(host, backend).getView();
        hall.getContext().getSharedPreferences("SETTING", 0).edit().putBoolean("isAllowWifiLive", dataAllowed).commit();
        await(() -> texts(hall).contains("春日的歌"));
        ((EasyRecyclerView) hall.findViewById(R.id.rv_live_hall_list)).getRecyclerView()
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        host.runUntil("LivePagerActivity", Duration.ofSeconds(5));
        Activity pager = host.top();
        await(() -> roomPage(pager, 1001) != null && !TextUtils.isEmpty(VideoPlayerManager.getInstance().getPlayUrl()));
        return pager;
    }

    /** The app sent to the background (the home key) and, when back is true, brought back to the front. */
    private static void background(Activity top, boolean back) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        if (!back) {
            system.callActivityOnPause(top);
            system.callActivityOnStop(top);
        } else {
            system.callActivityOnRestart(top);
            system.callActivityOnStart(top);
            system.callActivityOnResume(top);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mobile data allowed: the stream plays over the main screen it stopped, goes
     * on after a drag toward the next room that springs back (that page, never shown, released the
     * player), pauses in the background and plays again on return.
     */
    @Test
    public void theRoomsStreamPlaysUntilTheAppGoesToTheBackground() throws Exception {
        Activity pager = openFirstRoom(true);
        String stream = VideoPlayerManager.getInstance().getPlayUrl();
        assertFalse(VideoPlayerManager.getInstance().isPaused());
        RecyclerView rooms = pager.findViewById(R.id.rvp_rooms);
        rooms.scrollBy(0, rooms.getHeight() / 3);
        rooms.scrollBy(0, -rooms.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stream, VideoPlayerManager.getInstance().getPlayUrl());
        assertFalse(VideoPlayerManager.getInstance().isPaused());
        background(pager, false);
        assertTrue(VideoPlayerManager.getInstance().isPaused());
        background(pager, true);
        assertFalse(VideoPlayerManager.getInstance().isPaused());
        host.closeAll();
    }

    /** On mobile data the stream waits behind the data tip; the app sent to the background and back leaves it waiting. */
    @Test
    public void aStreamWaitingBehindTheDataTipStaysPausedThroughTheBackground() throws Exception {
        Activity pager = openFirstRoom(false);
        Fragment room = ((FragmentActivity) pager).getSupportFragmentManager().getFragments().get(0);
        await(() -> popups(room).contains("继续观看将消耗流量"));
        assertTrue(VideoPlayerManager.getInstance().isPaused());
        background(pager, false);
        background(pager, true);
        assertTrue(popups(room).contains("继续观看将消耗流量"));
        assertTrue(VideoPlayerManager.getInstance().isPaused());
        host.closeAll();
    }
}
