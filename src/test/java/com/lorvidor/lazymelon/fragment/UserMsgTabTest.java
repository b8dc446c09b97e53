package com.lorvidor.lazymelon.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import backend.BackendRule;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Messages (issue 13): the bottom "msg" tab of the main screen shows the message-centre page for
 * the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMsgTabTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void msgTabLoadsTheMessagePageOfTheUser() throws Exception {
        ChatTabTest.signIn(backend, "13800000001");
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
            .putString("uh_u_i_v", "10001").putString("uh_p_h_v", "13800000001").commit();
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        FourFeedActivity main = (FourFeedActivity) host.top();
        main.findViewById(R.id.four_feed_bottom_tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        UserMsgFragment page = (UserMsgFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_tab_msg");
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("myMessageGC") && url.contains("uid=10001"));
    }
}
