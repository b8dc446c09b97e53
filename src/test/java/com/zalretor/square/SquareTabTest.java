package com.zalretor.square;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonArray;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.lorvidor.lazymelon.ui.feed.JarvisVideoTest;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.zalretor.android.chocliz.ChoclizRecordTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.login.PhoneLoginTest;
import com.zalretor.square.ui.SquareFragment;
import com.zalretor.square.ui.adapter.holder.GroupViewHolder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The square from the start: the main screen's 广场 tab (its list, a row's like and greeting, a
 * video post opening its video), and publishing (/square/trend, from the "+" tab or a topic's add
 * button): a post goes to the stand-in and shows first in the 广场 tab. Retrofit answers on the main
 * thread, as on a device (its Platform reads java.vm.name).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SquareTabTest {
    @Rule public BackendRule backend = new BackendRule();
    private StartMain host;

    @BeforeClass
    public static void onADevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void closeScreens() {
        host.closeAll();
    }

    private Activity plusTab() throws Exception {
        host.top().findViewById(R.id.four_feed_bottom_tab_add).performClick();
        host.runUntil("SquareTrendActivity", Duration.ofSeconds(10));
        return host.top();
    }

    private void send(Activity page, String text) throws Exception {
        ((EditText) page.findViewById(R.id.square_trend_text)).setText(text);
        page.findViewById(R.id.square_trend_send).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));
    }

    /** The main screen started, signed in, on its 广场 tab. */
    private void squareTab() throws Exception {
        squareTab(true);
    }

    private void squareTab(boolean signedIn) throws Exception {
        if (signedIn) {
            host = ChoclizRecordTest.startedWithMicrophone(backend);
        } else {
            Field logger = EventLogger.class.getDeclaredField("instance"); // a new process: its logger reads the earlier test's user
            logger.setAccessible(true);
            logger.set(null, null);
            PhoneLoginTest.signedOutInANewProcess();
            StartMain.pointAt(backend.server);
            host = new StartMain();
            host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
            host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        }
        TabLayout tabs = ((FourFeedActivity) host.top()).getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getTag() == SquareFragment.class) tabs.getTabAt(i).select();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The 广场 tab's first row, once it shows the text. */
    private View firstRow(String text) throws Exception {
        await(() -> host.top().findViewById(R.id.rv_square_list) != null
                && ChatTabTest.textView(host.top().findViewById(R.id.rv_square_list), text) != null);
        RecyclerView rows = ((EasyRecyclerView) host.top().findViewById(R.id.rv_square_list)).getRecyclerView();
        View found = ChatTabTest.textView(rows, text);
        while (found.getParent() != rows) found = (View) found.getParent();
        assertEquals(0, rows.getChildAdapterPosition(found));
        return found;
    }

    /** The first row: liked (its post's id reaches the server), then its author greeted in a private chat. */
    @Test
    public void aSquareRowIsLikedAndGreetsItsAuthor() throws Exception {
        squareTab();
        View row = firstRow("今天的晚霞真好看");
        assertTrue(ChatTabTest.textView(row.getRootView(), "有人一起唱歌吗") != null);
        row.findViewById(R.id.tv_square_praise).performClick();
        await(() -> !backend.server.received("api/square/like_or_disgust").isEmpty());
        assertTrue(backend.server.received("api/square/like_or_disgust").get(0).contains("\"id\":3001"));

        row.findViewById(R.id.tv_square_greeting).performClick(); // 小红's post
        android.content.Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chat.getStringExtra("data").contains("\"t_uid\":\"10002\""));
    }

    /** The video post, further down the list, with its text; tapped, its video plays on the video screen. */
    @Test
    public void aVideoPostOpensItsVideo() throws Exception {
        squareTab();
        firstRow("今天的晚霞真好看");
        RecyclerView rows = ((EasyRecyclerView) host.top().findViewById(R.id.rv_square_list)).getRecyclerView();
        rows.scrollToPosition(3);
        await(() -> ChatTabTest.textView(rows, "今晚做的红烧肉") != null);
        View row = ChatTabTest.textView(rows, "今晚做的红烧肉");
        while (row.getParent() != rows) row = (View) row.getParent();
        assertEquals(3, rows.getChildAdapterPosition(row));

        backend.server.received.clear();
        row.findViewById(R.id.video_view_container).performClick();
        host.runUntil("JarvisVideoActivity", Duration.ofSeconds(10));
        assertEquals("JarvisVideoActivity", host.top().getClass().getSimpleName());
        BooleanSupplier played = () -> JarvisVideoTest.playing(host.top().getWindow().getDecorView())
                && backend.server.received("api/video/view/").stream().anyMatch(body -> body.contains("1011"));
        await(played);
        assertTrue(played.getAsBoolean());
    }

    /** A video post that came without its video, first in the list: it shows its text, also once the list starts its video; a group post without its group chat, second, is listed too. */
    @Test
    public void postsWithoutTheirVideoOrGroupChatAreListed() throws Exception {
        JsonArray posts = backend.server.store.get("square").getAsJsonObject().getAsJsonArray("posts");
        posts.get(0).getAsJsonObject().addProperty("type", 3);
        posts.get(1).getAsJsonObject().addProperty("type", 1);
        squareTab();
        firstRow("今天的晚霞真好看");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the most visible video is started
        firstRow("今天的晚霞真好看");
        RecyclerView rows = ((EasyRecyclerView) host.top().findViewById(R.id.rv_square_list)).getRecyclerView();
        rows.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.findViewHolderForAdapterPosition(1) instanceof GroupViewHolder);
    }

    /** The first row's menu (its author's follow state asked first): following 小红 succeeds, and the menu then offers the unfollow. */
    @Test
    public void aRowsAuthorIsFollowedFromItsMenu() throws Exception {
        squareTab();
        android.widget.PopupWindow menu = menu(firstRow("今天的晚霞真好看"), null);
        View follow = menu.getContentView().findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        await(() -> "关注成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("关注成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu's closing animation

        View again = menu(firstRow("今天的晚霞真好看"), menu).getContentView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.unfollow).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.follow).getVisibility());
    }

    /** A row's more button: the item menu (another than the one before), shown once the follow state is in. */
    private android.widget.PopupWindow menu(View row, android.widget.PopupWindow before) throws Exception {
        row.findViewById(R.id.iv_square_more).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.follow) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its opening animation, before which it stays open
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Posts in the 广场 tab come first; an empty text is not sent; the location hidden when asked. */
    @Test
    public void aTextPostShowsFirstInTheSquare() throws Exception {
        squareTab();
        Activity page = plusTab();
        page.findViewById(R.id.square_trend_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backend.server.received("api/square/post/").isEmpty());
        assertFalse(page.isFinishing());

        send(page, "第一条动态");
        firstRow("第一条动态");

        page = plusTab();
        ((CheckBox) page.findViewById(R.id.square_trend_hide_location)).setChecked(true);
        send(page, "第二条动态");
        firstRow("第二条动态");
        assertTrue(backend.server.received("api/square/post/").get(1).contains("\"hide_location\":1"));
    }

    /** Signed in with a new number from a comment on another's post: that comment and a post then show the nickname chosen. */
    @Test
    public void aNewUsersCommentAndPostShowTheirNickname() throws Exception {
        squareTab(false);
        firstRow("今天的晚霞真好看").findViewById(R.id.tv_square_comment).performClick();
        host.runUntil("PostDetailActivity", Duration.ofSeconds(10));
        Activity post = host.top();
        await(() -> ChatTabTest.textView(post.getWindow().getDecorView(), "同感") != null);
        ((EditText) post.findViewById(R.id.et_chat)).setText("我也想去看");
        post.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ql_rl_sj_login).performClick();
        PhoneLoginTest.logInWithANickname(host, backend, "13712340816", "阿江");
        host.runUntil("PostDetailActivity", Duration.ofSeconds(10));
        await(() -> ChatTabTest.textView(post.getWindow().getDecorView(), "我也想去看") != null);
        View row = ChatTabTest.textView(post.getWindow().getDecorView(), "我也想去看");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(ChatTabTest.textView(row, "阿江") != null);

        post.onBackPressed();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));
        send(plusTab(), "江边的晚风很舒服");
        assertTrue(ChatTabTest.textView(firstRow("江边的晚风很舒服"), "阿江") != null);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Holds the record bar while the microphone gives the voice (written to the recorder's file). */
    private static void holdAndSpeak(Activity page, byte[] voice) throws Exception {
        View record = page.findViewById(R.id.square_trend_record);
        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Field recorder = MediaControl.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(MediaControl.getInstance())).getOutputPath()), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(record, MotionEvent.ACTION_UP);
    }

    /** A held voice: back drops it; held again, it is uploaded and posted with the text, and plays from the square. */
    @Test
    public void aHeldVoiceIsUploadedAndPostedWithItsText() throws Exception {
        backend.server.store.get("config").getAsJsonObject().addProperty("is_used_https", 0); // this server's upload host is plain http
        squareTab();
        Activity page = plusTab();
        byte[] voice = "#!AMR\n square voice".getBytes(StandardCharsets.ISO_8859_1);
        holdAndSpeak(page, "#!AMR\n dropped".getBytes(StandardCharsets.ISO_8859_1));
        TextView held = page.findViewById(R.id.square_trend_voice);
        assertEquals("语音 3\"", held.getText().toString());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, held.getVisibility());
        assertFalse(page.isFinishing());

        holdAndSpeak(page, voice);
        send(page, "听我唱一句");
        assertEquals(1, backend.server.received("api/square/audio/add/").size());
        View row = firstRow("听我唱一句");
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_view).getVisibility());
        String url = backend.server.store.get("square").getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("audio").get("file_url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    /** A topic (from its tag on a row) and its add button: the same page. */
    @Test
    public void aTopicsAddButtonOpensThePage() throws Exception {
        squareTab();
        firstRow("今天的晚霞真好看").findViewById(R.id.tv_chat_topic).performClick();
        host.runUntil("TopicActivity", Duration.ofSeconds(10));
        host.top().findViewById(R.id.iv_add).performClick();
        host.runUntil("SquareTrendActivity", Duration.ofSeconds(10));
        assertEquals("SquareTrendActivity", host.top().getClass().getSimpleName());
    }

    /** From the 广场 tab to the feed and on to the groups' tab within the button's fade: the groups' button shows. */
    @Test
    public void theGroupsButtonShowsAfterAQuickSwitchFromTheSquare() throws Exception {
        squareTab(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = ((FourFeedActivity) host.top()).getTabLayout();
        for (Class<?> tag : new Class<?>[] {com.lorvidor.lazymelon.ui.feed.FeedFragment.class,
                com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment.class}) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTabAt(i).getTag() == tag) tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView more = host.top().findViewById(R.id.feed_menu_more);
        assertEquals("建群聊", more.getText().toString());
        assertTrue(more.isShown());
    }
}
