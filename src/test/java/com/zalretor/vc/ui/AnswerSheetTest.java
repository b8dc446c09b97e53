package com.zalretor.vc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A quiz card in the feed. The hot-topic sheet's topic puts its videos first; the topic's card
 * (the row's second page) is answered by tapping an option, which the stand-in checks.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnswerSheetTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    private FragmentActivity main;

    /** From the start, the hot-topic sheet's first topic (vc7), whose second video is a quiz card. */
    private void openTopic() throws Exception {
        StartMain.pointAt(backend.server);
        UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication()); // whoever an earlier test left logged in
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 300 && host.top().findViewById(R.id.video_hot_topic1) == null; i++) { // the ranking comes in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        main = (FragmentActivity) host.top();
        main.findViewById(R.id.video_hot_topic1).performClick();
        settle();
    }

    /** The card the feed shows now (the rows are rebound as the feed changes). */
    private AnswerSheetFragment card() throws Exception {
        AnswerSheetFragment page = null;
        for (int i = 0; i < 300 && (page == null || page.getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            page = find(main.getSupportFragmentManager());
        }
        assertNotNull(page);
        return page;
    }

    private static AnswerSheetFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            AnswerSheetFragment found = f instanceof AnswerSheetFragment ? (AnswerSheetFragment) f
                    : f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Logged out, a tap asks to log in and sends nothing; logged in, the tapped option is checked by the server. */
    @Test
    public void aTappedOptionIsCheckedByTheServerOnceLoggedIn() throws Exception {
        openTopic();
        assertEquals("画中是哪个成语？", ((TextView) card().getView().findViewById(R.id.tv_answer_title)).getText().toString());
        card().getView().findViewById(R.id.radio1).performClick();
        settle();
        assertTrue(backend.server.received("api/video/vc/answer/check/").isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() != null); // the login dialog

        LoginRsp user = new LoginRsp();
        user.setUid(10001);
        UserInfoManager.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        card().getView().findViewById(R.id.radio2).performClick(); // 守株待兔, the right one
        settle();
        View card = card().getView();
        assertTrue(backend.server.received("api/video/vc/answer/check/").get(0).contains("\"answer\":\"1\""));
        assertEquals("回答正确", ((TextView) card.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("已有13人答题", ((TextView) card.findViewById(R.id.tv_answer_tips)).getText().toString());
    }
}
