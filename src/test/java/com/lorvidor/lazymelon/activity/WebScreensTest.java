package com.lorvidor.lazymelon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import backend.BackendRule;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web screens under the manifest's Application (JarvisApplication sets up the bridge's API). */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void commonWebPageOpensByItsRouteAndLoadsItsPage() {
        String url = backend.server.url() + "h5/help.html";
        StartMain.routerOnThisApplication();
        CommonWebViewActivity.start(url);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CommonWebViewActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.comment_web)).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkTheRetryViewShowsInsteadOfThePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class).putExtra("url", backend.server.url() + "h5/c.html");
        Activity page = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, page.findViewById(R.id.comment_web_error).getVisibility());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.comment_web)).getLastLoadedUrl() == null);
    }

    @Test
    public void pageToastsThroughTheBridgeThenClosesItself() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class).putExtra("url", backend.server.url() + "h5/c.html");
        Activity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.comment_web)).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);

        call.invoke(bridge, "request", "{\"data\":{\"action\":\"toast\",\"data\":\"已领取\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已领取", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        call.invoke(bridge, "request", "{\"data\":{\"action\":\"close\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
