package com.lorvidor.lazymelon.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.ui.mine.UserFragment;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The mine page (the main screen's "myself" tab): its card shows the signed-in user's name and
 * counts, and the flower card the week's rank, as the server holds them; the side bar's texts
 * (LeftDrawerComponent) and the web card (MineWebFragment) follow the server's config.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @After
    public void signOut() {
        host.closeAll();
        VideoTabTest.signedOut();
    }

    private View mineTab(String uid) throws Exception {
        StartMain.pointAt(backend.server);
        VideoTabTest.signedIn(backend, uid);
        UserFragment mine = VideoTabTest.mineTab(host);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return mine.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersNameCountsAndFlowerRank() throws Exception {
        View page = mineTab("1001");
        assertEquals("小甜瓜", text(page, R.id.nick_name));
        assertEquals("3", text(page, R.id.works));
        assertEquals("328", text(page, R.id.rank_num));
        assertEquals("本周共收了12朵花，超越了66.67%的用户", text(page, R.id.rank_desc));
        assertTrue(backend.server.received("api/user_info/get_user_flower_info/").get(0).contains("1001"));
    }

    @Test
    public void aUserWithoutFlowersThisWeekSeesTheEmptyRank() throws Exception {
        View page = mineTab("1003");
        assertEquals("Mia", text(page, R.id.nick_name));
        assertEquals("还没有人给你送花", text(page, R.id.rank_desc));
        assertEquals(View.GONE, page.findViewById(R.id.rank_detail).getVisibility());
    }

    /** From the launcher, signed out: the myself tab asks for a login; a new number's user, named at the profile step, sees their own card. */
    @Test
    public void aUserSignedInWithANewNumberSeesTheirOwnCard() throws Exception {
        StartMain.pointAt(backend.server);
        com.zalretor.login.PhoneLoginTest.signedOutInANewProcess();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) host.top();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        com.zalretor.login.PhoneLoginTest.logInWithANickname(host, backend, "13900000009", "阿青");
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));
        View[] page = new View[1];
        for (int i = 0; i < 300 && (page[0] == null || !"阿青".equals(text(page[0], R.id.nick_name))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            android.support.v4.app.Fragment mine = main.getSupportFragmentManager().findFragmentByTag("bottom_tab_myself");
            page[0] = mine == null ? null : mine.getView();
        }
        assertEquals("阿青", text(page[0], R.id.nick_name));
        assertEquals("0", text(page[0], R.id.works));
    }

    private com.google.gson.JsonObject config() {
        return (com.google.gson.JsonObject) backend.server.store.get("config");
    }

    @Test
    public void theSideBarTakesItsTextsFromTheConfigUpToAnEntryWithoutKey() throws Exception {
        config().addProperty("side_bar", "[{\"key\":\"feedback\",\"text\":\"吐个槽\"},{\"key\":\"wallet\",\"text\":\"x\"},"
                + "{\"key\":\"my_move\",\"text\":\"福利\"},{\"text\":\"无名\"},{\"key\":\"settings\",\"text\":\"偏好\"}]");
        View page = mineTab("1001");
        assertEquals("吐个槽", text(page, R.id.leftbar_tv_my_feed_back));
        assertEquals("福利", text(page, R.id.leftbar_tv_my_activity));
        // the entry without a key ends the list: settings keeps the layout's text
        assertEquals(page.getContext().getString(R.string.mine_setting), text(page, R.id.leftbar_tv_my_setting));
    }

    @Test
    public void theWebCardShowsTheConfiguredPageAndIsRefreshedWhenShown() throws Exception {
        config().addProperty("mine_h5_switch", 1);
        config().addProperty("mine_h5_card_height", 300);
        View page = mineTab("1001");
        View card = page.findViewById(R.id.fl_mine_web);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(com.lorvidor.lazymelon.commonlib.DensityUtil.dp2px(page.getContext(), 300), card.getLayoutParams().height);
        android.webkit.WebView web = card.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.vendor.example/my_task/?uid=1001&") && url.contains("&h5_height=300&my_tab=1"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("refresh_data"));
    }

    @Test
    public void theWebCardStaysHiddenWithoutAPageAddress() throws Exception {
        config().addProperty("mine_h5_switch", 1);
        config().addProperty("mine_h5_url", "");
        assertEquals(View.GONE, mineTab("1001").findViewById(R.id.fl_mine_web).getVisibility());
    }
}
