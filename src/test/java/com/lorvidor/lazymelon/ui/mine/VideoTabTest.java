package com.lorvidor.lazymelon.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.MyVideoActivityTest;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * My and liked videos: the mine tab's "video" entry opens the two tabs; the web page of one's own videos gets
 * its list when it asks for it, and a liked or own video opens in the player, which plays an own one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoTabTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    @org.junit.After
    public void close() {
        host.closeAll();
        signedOut();
    }

    /** Logs out as the program does, so the next test in this sandbox (one process) starts signed out. */
    public static void signedOut() {
        com.lorvidor.lazymelon.commonlib.UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication());
        com.zalretor.android.foundation.ticket.TicketManager.get().clearToken();
    }

    /** The signed-in user as the login leaves it, before the Application starts, and the stand-in's session of that user. */
    public static void signedIn(BackendRule backend, String uid) throws Exception {
        backend.server.store.get("users").getAsJsonObject().entrySet().stream()
            .filter(e -> e.getValue().getAsJsonObject().get("uid").getAsString().equals(uid))
            .forEach(e -> com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, e.getKey()));
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(StartMain.PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("USER_INFO_SP_V.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <string name=\"uh_u_i_v\">" + uid + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the program and opens the main screen's "myself" tab. */
    public static UserFragment mineTab(StartMain host) throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        FragmentActivity main = (FragmentActivity) host.top();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (UserFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_tab_myself");
    }

    /** The liked tab of the mine tab's "video" entry, once it lists the given number of videos. */
    public static RecyclerView likedList(StartMain host, UserFragment mine, int videos) throws Exception {
        mine.getView().findViewById(R.id.video).performClick();
        host.runUntil("VideoTabActivity", Duration.ofSeconds(5));
        VideoTabActivity tabs = (VideoTabActivity) host.top();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView liked = null;
        for (int i = 0; i < 200 && (liked == null || liked.getChildCount() < videos); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            liked = tabs.findViewById(R.id.my_scroll_view);
        }
        return liked;
    }

    /** The desc shown in a row of the liked list. */
    public static String likedDesc(RecyclerView liked, int position) {
        return ((TextView) liked.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.favorite_video_desc)).getText().toString();
    }

    @Test
    public void aLikedVideoOpensInThePlayer() throws Exception {
        StartMain.pointAt(backend.server);
        signedIn(backend, "1001");
        RecyclerView liked = likedList(host, mineTab(host), 2);
        assertEquals("火锅局", likedDesc(liked, 0));
        assertEquals("西湖晚霞", likedDesc(liked, 1));

        liked.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.runUntil("MyVideoActivity", Duration.ofSeconds(5));
        assertEquals("MyVideoActivity", host.top().getClass().getSimpleName());
        assertEquals(1, ((android.support.v4.view.ViewPager) host.top().findViewById(R.id.video_view_pager)).getCurrentItem());
    }

    private VideoTabActivity openTabs() throws Exception {
        StartMain.pointAt(backend.server);
        signedIn(backend, "1001");
        mineTab(host).getView().findViewById(R.id.video).performClick();
        host.runUntil("VideoTabActivity", Duration.ofSeconds(5));
        return (VideoTabActivity) host.top();
    }

    /** The my-videos page calls the bridge as its script does (window._dsbridge.call), then waits for the answer (not for args null). */
    public static void pageCall(android.webkit.WebView web, String method, String args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, method, args);
        if (args == null) {
            return;
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void myVideosReachThePageAndOneTappedOpensInThePlayer() throws Exception {
        android.webkit.WebView web = openTabs().findViewById(R.id.jw_uservideo);
        pageCall(web, "loadData", "{}");
        String shown = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(shown, shown.contains("getMyVideoData") && shown.indexOf("周末做饭") < shown.indexOf("西湖晚霞")
                && shown.indexOf("西湖晚霞") < shown.indexOf("第一次拍猫") && !shown.contains("火锅局"));

        pageCall(web, "request", "{\"data\":{\"action\":\"click\",\"data\":{\"position\":1}}}");
        host.runUntil("MyVideoActivity", Duration.ofSeconds(5));
        assertEquals("MyVideoActivity", host.top().getClass().getSimpleName());
        assertEquals(1, ((android.support.v4.view.ViewPager) host.top().findViewById(R.id.video_view_pager)).getCurrentItem());
        // it plays the video's file on the stand-in
        for (int i = 0; i < 300 && !MyVideoActivityTest.playing(host.top().getWindow().getDecorView()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(MyVideoActivityTest.playing(host.top().getWindow().getDecorView()));
        assertEquals(backend.server.url() + "media/5002.mp4", ((MyVideoActivity) host.top()).getCurrentVideoData().getPlayUrl());
    }

    /** Each cursor is asked for once (an ask before the answer, or after an empty page, sends nothing). */
    @Test
    public void aPageIsAskedForOnceAndMoreStartsAfterTheLastVideo() throws Exception {
        android.webkit.WebView web = openTabs().findViewById(R.id.jw_uservideo);
        pageCall(web, "loadData", null);
        pageCall(web, "loadData", "{}");
        assertEquals(1, backend.server.received("api/video/get/by_user/").size());
        pageCall(web, "request", "{\"data\":{\"action\":\"loadmore\"}}");
        assertTrue(backend.server.received("api/video/get/by_user/").get(1).contains("5001"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("[\"[]\"]"));
        pageCall(web, "request", "{\"data\":{\"action\":\"loadmore\"}}");
        assertEquals(2, backend.server.received("api/video/get/by_user/").size());
    }

    /** A page whose ask gets no answer (the connection drops) is asked for again on the next ask, and reaches the page. */
    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        android.webkit.WebView web = openTabs().findViewById(R.id.jw_uservideo);
        com.google.gson.JsonObject mine = backend.server.store.get("mine").getAsJsonObject();
        com.google.gson.JsonElement videos = mine.remove("videos");
        pageCall(web, "loadData", "{}");
        mine.add("videos", videos);
        pageCall(web, "loadData", "{}");
        String shown = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(shown, shown.contains("getMyVideoData") && shown.contains("周末做饭"));
    }
}
