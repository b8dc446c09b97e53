package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;

/** A user's profile (route /act/userprofile): the page gets the author's figures, and its follow request reaches the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void signedIn() throws Exception {
        StartMain.pointAt(backend.server);
        VideoTabTest.signedIn("1001");
        RuntimeEnvironment.getApplication();
        MainApplication.initArouter();
    }

    private UserProfileActivity open(String uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/act/userprofile").withString("uid", uid).navigation(app);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = profile.findViewById(R.id.comment_web);
        for (int i = 0; i < 300 && shadowOf(web).getLastLoadedUrl() == null && !profile.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return profile;
    }

    @Test
    public void theProfilePagesFollowReachesTheServer() throws Exception {
        UserProfileActivity profile = open("1002");
        WebView web = profile.findViewById(R.id.comment_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("nick_name=" + URLEncoder.encode("阿峰", "UTF-8") + "&"));
        assertTrue(url, url.contains("is_follow=0&") && url.contains("&uid=1001&focusuid=1002"));

        // the page's follow button: a request through the bridge
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", "{\"data\":{\"action\":\"request\",\"url\":\"/api/user/follow/\","
                + "\"data\":\"{\\\"focus_uid\\\":1002,\\\"is_follow\\\":true}\"}}");
        for (int i = 0; i < 300 && backend.server.received("api/user/follow/").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, backend.server.received("api/user/follow/").size());

        // opened again, the profile shows the user followed, and the earlier page closes
        UserProfileActivity again = open("1002");
        assertTrue(profile.isFinishing());
        assertTrue(shadowOf((WebView) again.findViewById(R.id.comment_web)).getLastLoadedUrl().contains("is_follow=1&"));
    }

    @Test
    public void aProfileWithoutAUidClosesWithAToast() throws Exception {
        UserProfileActivity profile = open("");
        assertTrue(profile.isFinishing());
        assertEquals("用户信息错误～", ShadowToast.getTextOfLatestToast());
    }
}
