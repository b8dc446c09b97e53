package com.lorvidor.lazymelon.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.BackendRule;

import com.lorvidor.dfn.sdk.c.AdReporter;
import com.lorvidor.dfn.sdk.c.AdConfig;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.jsbridge.api.JsApiBridge;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.JsHandler;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Web pages, the JS bridge, the offline cache and ad reports: the pieces that are in the build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WebTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void pageCallReachesTheHandlerAndItsAnswerGoesBackToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsBridgeWebView web = new JsBridgeWebView(app);
        final Object[] got = new Object[1];
        web.attachInterface(new JsApiBridge(new JsHandler() {
            @Override public void handle(Object data, Callback2<String> callback) {
                got[0] = data;
                callback.onResult("{\"code\":\"A0000\"}");
            }
        }), null);

        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", "{\"data\":{\"action\":\"login\"},\"_dscbstub\":\"dscb1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("login", ((JSONObject) got[0]).getString("action"));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("dscb1") && js.contains("A0000"));
    }

    @Test
    public void pageCallOfAnUnknownNamespaceReachesNoHandler() throws Exception {
        JsBridgeWebView web = new JsBridgeWebView(RuntimeEnvironment.getApplication());
        final Object[] got = new Object[1];
        web.attachInterface(new JsApiBridge((data, callback) -> got[0] = data), null);

        assertEquals("", web.invoke("other.request", "{\"data\":{}}"));
        assertNull(got[0]);
    }

    @Test
    public void offlinePacksAnswerAPagesScriptsButNotThePageOrPathsOutsideThem() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uhuh_web_source_cache");
        new File(root, "myVideo").mkdirs();
        try (FileWriter w = new FileWriter(new File(root, "myVideo/app.js"))) {
            w.write("var a=1;");
        }
        JsBridgeWebView web = new JsBridgeWebView(RuntimeEnvironment.getApplication());
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertNotNull(client.shouldInterceptRequest(web, get("https://h5.appserver.example/myVideo/app.js")));
        assertNull(client.shouldInterceptRequest(web, get("https://h5.appserver.example/myVideo/index.html")));
        assertNull(client.shouldInterceptRequest(web, get("https://h5.appserver.example/myVideo/missing.js")));
        assertNull(client.shouldInterceptRequest(web, get("https://h5.appserver.example/../../etc/app.js")));
    }

    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void adDisplayAndClickReachTheAdServerButNotWithoutAnId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        AdConfig.baseUrl = backend.server.url().replaceAll("/$", "");

        AdReporter.getInstance().reportDisplay("req-7");
        AdReporter.getInstance().reportClick("");
        AdReporter.getInstance().reportClick("req-7");
        for (int i = 0; i < 300 && !(backend.server.store.containsKey("ad_clicks") && backend.server.store.containsKey("ad_displays")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[\"req-7\"]", String.valueOf(backend.server.store.get("ad_displays")));
        assertEquals("[\"req-7\"]", String.valueOf(backend.server.store.get("ad_clicks")));
        assertEquals(1, backend.server.received("effect/click/").size());
    }
}
