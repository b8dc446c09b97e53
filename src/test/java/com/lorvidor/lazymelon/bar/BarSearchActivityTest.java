package com.lorvidor.lazymelon.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendRule;

import com.lorvidor.lazymelon.activity.BarApplyActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The bar search page (/act/barSearch, from the mine page): its hot tab lists the stand-in's bars,
 * a bar is joined from its row, a search opens the results page (each found bar once), and "我要建吧" opens the apply page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BarSearchActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    private Activity openHotTab() throws Exception {
        Activity activity = BarRoute.open(backend.server, "/act/barSearch");
        assertTrue(BarRoute.shows(activity, "搞笑"));
        return activity;
    }

    @Test
    public void hotTabListsTheBars() throws Exception {
        Activity activity = openHotTab();
        assertTrue(StartMain.texts(activity).toString(), BarRoute.shows(activity, "美食"));
    }

    @Test
    public void joiningABarCountsOnTheServerAndInItsRow() throws Exception {
        Activity activity = openHotTab();
        activity.findViewById(R.id.my_msg_rl_third).performClick(); // the first row's join: 搞笑, 120 members
        assertTrue(BarRoute.shows(activity, "121人加入"));
        assertTrue(StartMain.texts(activity).contains("已关注"));
        assertTrue(backend.server.received("api/category/follow/").get(0).contains("\"category_id\":1"));
    }

    /** Taps the joined tab; answers its page once it shows the text. */
    private View joinedTab(Activity activity, String text) throws Exception {
        View tab = activity.findViewById(R.id.id_tab_bar_join);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View joined = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            joined = f instanceof JoinFragment ? f.getView() : joined;
        }
        for (int i = 0; i < 300 && !BarRoute.texts(joined).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return joined;
    }

    @Test
    public void theJoinedTabListsTheJoinedBarsAfterAJoin() throws Exception {
        Activity activity = openHotTab();
        activity.findViewById(R.id.my_msg_rl_third).performClick(); // joins 搞笑; 美食 was joined before
        assertTrue(BarRoute.shows(activity, "121人加入"));
        String texts = BarRoute.texts(joinedTab(activity, "美食"));
        assertTrue(texts, texts.contains("搞笑") && texts.contains("美食") && !texts.contains("萌宠"));
    }

    @Test
    public void leavingTheLastJoinedBarShowsSuggestions() throws Exception {
        Activity activity = openHotTab();
        View joined = joinedTab(activity, "美食");
        joined.findViewById(R.id.my_msg_rl_third).performClick(); // leaves 美食, the only joined bar
        for (int i = 0; i < 300 && !BarRoute.texts(joined).contains("搞笑"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        View list = joined.findViewById(R.id.bar_search_recyler_view);
        assertTrue(BarRoute.texts(list), BarRoute.texts(list).startsWith("搞笑")); // the hottest bars, suggested
        assertTrue(backend.server.received("api/category/follow/").get(0).contains("\"follow\":false"));
    }

    private Activity search(String words) throws Exception {
        Activity activity = openHotTab();
        activity.findViewById(R.id.bar_search_key_words_un).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.bar_search_et_key_words)).setText(words);
        activity.findViewById(R.id.bar_search_tv_do).performClick();
        return activity;
    }

    /** The results page asks the found bars page by page (0, then 1): each is listed once. */
    @Test
    public void aSearchListsEachFoundBarOnce() throws Exception {
        search("美");
        Activity results = BarRoute.next();
        assertTrue(results instanceof BarSearchShowActivity);
        assertTrue(BarRoute.shows(results, "美食"));
        for (int i = 0; i < 300 && !backend.server.received("api/search/category/").toString().contains("\"page_index\":1"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String texts = BarRoute.texts(results.findViewById(R.id.bar_search_show_view));
        assertEquals("相关吧|美食|80人加入|吃货集合|已关注||", texts);
    }

    /** Signed in (with a phone), a found user (相关用户) is followed from their row: the server keeps it, the row says so. */
    @Test
    public void aFoundUserIsFollowedFromTheirRow() throws Exception {
        StartMain.pointAt(backend.server);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
                .putString("uh_u_i_v", "1001").putString("uh_p_h_v", "13800001001").commit();
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
        search("阿峰");
        Activity results = BarRoute.next();
        assertTrue(BarRoute.shows(results, "5粉丝"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the search tap's debounce
        results.findViewById(R.id.bar_search_show_view).findViewById(R.id.my_msg_rl_third).performClick();
        assertTrue(BarRoute.shows(results, "6粉丝"));
        assertTrue(BarRoute.texts(results.findViewById(R.id.bar_search_show_view)).contains("阿峰|6粉丝|已关注"));
        assertTrue(backend.server.received("api/user/follow/").get(0).contains("\"user_id\":1002"));
        assertTrue(backend.server.store.get("mine").toString().contains("\"1001\":[1003,1002]"));
    }

    @Test
    public void anEmptySearchOnlyAsksForWords() throws Exception {
        search("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/search/category/").isEmpty());
    }

    @Test
    public void createButtonOpensTheApplyPage() throws Exception {
        openHotTab().findViewById(R.id.bar_choose_tv_apply_create).performClick();
        Activity apply = BarRoute.next();
        assertTrue(apply instanceof BarApplyActivity);
        String url = shadowOf((WebView) apply.findViewById(R.id.comment_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("/selfbuild/?uid="));
    }
}
