package com.zalretor.android.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.service.SecurityClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The video app's start, through StartMain's host steps against the backend stand-in.
 * (Pending: SplashScreenActivity and FourFeedActivity are in the dependency loop; move this file
 * to src/test/java when they compile.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoStartTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }

    @Test
    public void launcherGoesFromSplashToMainScreenWithItsTabs() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));

        Activity top = host.top();
        assertEquals("com.lorvidor.lazymelon.ui.main.FourFeedActivity", top.getClass().getName());
        assertTrue(StartMain.texts(top).contains(top.getString(R.string.four_feed_tab_msg)));
        // Umeng's set-up takes the push stand-in for a recent push SDK (else a toast says it is too old)
        assertFalse(ShadowToast.showedToast("基础组件库9.3.x版本仅支持6.2.0及更高版本推送SDK、7.1.0及更高版本分享SDK。"));
    }

    @Test
    public void configIsFetchedOnTheFirstStartOnly() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        int afterFirst = backend.server.received("api/config/get/").size();

        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));

        assertTrue(afterFirst > 0);
        assertEquals(afterFirst, backend.server.received("api/config/get/").size());
    }

    /** The kernel's security service, which the splash asks for the user key, hands the session token the start asked of the server. */
    @Test
    public void theSecurityServiceHandsTheSessionTokenTheServerIssued() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));

        String token = SecurityClient.getInstance().getSecurityToken();
        assertEquals(backend.server.store.get("devices").getAsJsonObject()
                .getAsJsonObject(MainApplication.getInstance().getUdid2()).get("token").getAsString(), token);
        assertEquals(1, backend.server.received("token/request/").size());
    }

    @Test
    public void theFirstStartSendsOneDeviceReportAndTheNextNone() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        host.runUntil("never", Duration.ofSeconds(2));
        assertEquals(1, backend.server.received("api/device/upload_report/").size());
        host.closeAll();

        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        host.runUntil("never", Duration.ofSeconds(2));
        assertEquals(1, backend.server.received("api/device/upload_report/").size());
    }

    @Test
    public void aSplashInTheConfigShowsItsPictureAtTheNextStartThenTheMainScreen() throws Exception {
        backend.server.store.get("config").getAsJsonObject().addProperty("splash",
                "{\"pic_url\":\"" + backend.server.url() + "media/splash/splash.png\",\"duration\":2}");
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        host.runUntil("never", Duration.ofSeconds(1));
        host.closeAll();

        Activity splash = host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        ImageView picture = splash.findViewById(R.id.iv_splash_image);
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            host.runUntil("FourFeedActivity", Duration.ofMillis(100));
        }

        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, picture.getVisibility());
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        assertEquals("com.lorvidor.lazymelon.ui.main.FourFeedActivity", host.top().getClass().getName());
    }

    @Test
    public void pushIntentGoesThroughCallBackActivityToTheSplashWithItsData() throws Exception {
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("lazyrp://open?vid=1"))
                .setClassName(StartMain.PACKAGE, "com.lorvidor.lazymelon.CallBackActivity")
                .putExtra("push_id", "p1");
        host.open(push);
        host.runUntil("SplashScreenActivity", Duration.ofSeconds(5));

        Intent got = host.top().getIntent();
        assertEquals("com.lorvidor.lazymelon.SplashScreenActivity", host.top().getClass().getName());
        assertTrue(got.getBooleanExtra("isFromPush", false));
        assertEquals("p1", got.getStringExtra("push_id"));
        assertEquals("lazyrp", got.getScheme());
    }
}
