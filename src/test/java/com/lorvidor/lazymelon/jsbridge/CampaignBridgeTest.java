package com.lorvidor.lazymelon.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonObject;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Method;
import java.time.Duration;

/** A campaign page opened from the main screen asks through the bridge for a video, the recorder, the mall's landing page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CampaignBridgeTest {
    @Rule public BackendRule backend = new BackendRule();

    private StartMain host;

    private void pageCalls(String json) throws Exception {
        openPage();
        call(json);
    }

    private void openPage() throws Exception {
        StartMain.pointAt(backend.server);
        host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        CampaignActivity.start(backend.server.url() + "h5/c.html", EMConstant.LoginPageSource.wallet);
        host.runUntil("CampaignActivity", Duration.ofSeconds(5));
    }

    private void call(String json) throws Exception {
        Object bridge = shadowOf((WebView) host.top().findViewById(R.id.comment_web)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", json);
    }

    @Test
    public void gotoVideoFetchesTheVideoAndOpensItsScreen() throws Exception {
        pageCalls("{\"data\":{\"action\":\"goto_page\",\"url\":\"/go_video\",\"data\":\"{\\\"vid\\\":\\\"1003\\\"}\"}}");
        host.runUntil("MyVideoActivity", Duration.ofSeconds(10));

        assertEquals("MyVideoActivity", host.top().getClass().getSimpleName());
        assertTrue(backend.server.received("api/video/get/one/").get(0).contains("1003"));
    }

    @Test
    public void gotoVideoWithoutAnIdStaysOnThePage() throws Exception {
        pageCalls("{\"data\":{\"action\":\"goto_page\",\"url\":\"/go_video\",\"data\":\"{\\\"vid\\\":\\\"\\\"}\"}}");
        host.runUntil("MyVideoActivity", Duration.ofSeconds(2));

        assertEquals("CampaignActivity", host.top().getClass().getSimpleName());
        assertTrue(backend.server.received("api/video/get/one/").isEmpty());
    }

    @Test
    public void openUgcStartsTheRecorderInThePagesCategoryOnceStorageIsAllowed() throws Exception {
        pageCalls("{\"data\":{\"action\":\"open_ugc\",\"data\":\"{\\\"categoryid\\\":3,\\\"category\\\":\\\"生活\\\"}\"}}");
        host.runUntil("UGCHostActivity", Duration.ofSeconds(5));

        assertEquals("UGCHostActivity", host.top().getClass().getSimpleName());
        assertEquals(3, host.top().getIntent().getIntExtra("category_id", 0));
    }

    @Test
    public void integralCenterOpensTheMallOnTheLandingPageForTheDevicesToken() throws Exception {
        openPage();
        call("{\"data\":{\"action\":\"ad_integral_center\"}}");
        host.runUntil("LandingWebActivity", Duration.ofSeconds(10));

        String udid = MainApplication.getInstance().getUdid2();
        String token = backend.server.store.get("devices").getAsJsonObject().getAsJsonObject(udid).get("token").getAsString();
        assertEquals("示例集市", ((TextView) host.top().findViewById(R.id.ad_interactive_tv_title)).getText().toString());
        assertEquals(backend.server.url() + "h5/mall.html?token=" + token,
                shadowOf((WebView) host.top().findViewById(R.id.show_web_view)).getLastLoadedUrl());
    }

    /**
     * A token the server no longer knows: answered T0001, Speedy drops it and sends the request again
     * (the same body, refused), no page opens; the next tap asks for a new token and the mall opens with it.
     */
    @Test
    public void integralCenterWithATokenTheServerDroppedGetsANewOneOnTheNextTap() throws Exception {
        openPage();
        JsonObject device = backend.server.store.get("devices").getAsJsonObject().getAsJsonObject(MainApplication.getInstance().getUdid2());
        String dropped = device.remove("token").getAsString();
        call("{\"data\":{\"action\":\"ad_integral_center\"}}");
        host.runUntil("LandingWebActivity", Duration.ofSeconds(3));

        assertEquals(2, backend.server.received("api/mall/login_free_url/").size());
        assertEquals("CampaignActivity", host.top().getClass().getSimpleName());

        call("{\"data\":{\"action\":\"ad_integral_center\"}}");
        host.runUntil("LandingWebActivity", Duration.ofSeconds(10));
        String token = device.get("token").getAsString();
        assertNotEquals(dropped, token);
        assertEquals(backend.server.url() + "h5/mall.html?token=" + token,
                shadowOf((WebView) host.top().findViewById(R.id.show_web_view)).getLastLoadedUrl());
    }

    /** The page asks for a login; once the user has logged in, the page reloads from its own host and port with the user's id. */
    @Test
    public void loggingInFromThePageReloadsItOnItsOwnHostAndPort() throws Exception {
        openPage();
        call("{\"data\":{\"action\":\"login\"}}");
        host.runUntil("LoginActivity", Duration.ofSeconds(10));
        Activity login = host.top();
        ((EditText) login.findViewById(R.id.login_etxt_moble_num)).setText("13800000001");
        login.findViewById(R.id.login_txt_get_code).performClick();
        for (int i = 0; i < 500 && !(backend.server.store.get("captchas") instanceof JsonObject
                && ((JsonObject) backend.server.store.get("captchas")).has("13800000001")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String code = ((JsonObject) backend.server.store.get("captchas")).get("13800000001").getAsString();
        ((EditText) login.findViewById(R.id.login_etxt_verify_code)).setText(code);
        login.findViewById(R.id.login_etxt_in_system).performClick();
        host.runUntil("CampaignActivity", Duration.ofSeconds(10));

        String url = shadowOf((WebView) host.top().findViewById(R.id.comment_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.server.url() + "h5/c.html?") && url.contains("uid=10001"));
    }
}
