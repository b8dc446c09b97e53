package com.lorvidor.lazymelon.jsbridge.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import backend.BackendRule;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.lorvidor.lazymelon.jsbridge.prefs.OfflineSourceStore;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The offline page packs: once the feed's next video has played through (the first one's loop fetches the live
 * config), WebSourceWorker fetches the pack list, FileDownloader downloads each pack over https, its md5 is checked and it
 * is unpacked; the user's videos page is then served from its pack.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OfflinePackTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    static void run(StartMain host, BooleanSupplier done, int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            host.runUntil("-", Duration.ofMillis(100));
            // the service FileDownloader starts, started as Android would
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (FileDownloadService.SharedMainProcessService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
                }
            }
        }
    }

    /** The main screen's feed plays on the given network until the pack list is fetched. */
    static void feedPlaysOn(StartMain host, BackendRule backend, int networkType) throws Exception {
        StartMain.pointAt(backend.server);
        VideoTabTest.signedIn(backend, "1001");
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        Application app = RuntimeEnvironment.getApplication();
        // One process here: FileDownloader's service runs in the app's (its process.non-separate setting), not
        // in the ":filedownloader" process, which Robolectric cannot start.
        Field shared = FileDownloadProperties.class.getField("processNonSeparate");
        shared.setAccessible(true);
        shared.setBoolean(FileDownloadProperties.getImpl(), true);
        // a working network, as WorkManager checks it for the workers' constraint, and room on the device
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        // granted at install on a device (a normal permission the manifest asks for)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // the first video's loop fetches the live config; the next video's loop, the pack list
        run(host, () -> com.zalretor.live.work.LiveConfigWorker.loaded, 90);
        for (android.support.v4.app.Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorvidor.lazymelon.ui.feed.FeedFragment) {
                ((com.lorvidor.lazymelon.ui.feed.FeedFragment) f).scrollToPosition(
                        com.lorvidor.lazymelon.ui.feed.FeedPositionTracker.getInstance().getCurrentColumn() + 1);
            }
        }
        run(host, () -> !backend.server.received("api/config/h5_resources/").isEmpty(), 90);
    }

    /**
     * On wifi the packs download; one listed first with no zip url is passed over, its folder kept; one that cannot
     * be unpacked (a file where its folder goes) takes no other pack's files with it.
     */
    @Test
    public void packsDownloadOnWifiAndServeTheUsersVideosPage() throws Exception {
        JsonArray packs = new JsonArray();
        packs.add(JsonParser.parseString("{\"name\":\"news\",\"version\":1,\"url\":\"\",\"files\":{}}"));
        packs.addAll(backend.server.store.get("h5_resources").getAsJsonArray());
        packs.add(JsonParser.parseString("{\"name\":\"broken\",\"version\":1,\"files\":{\"a\":\"\",\"a/b\":\"\"}}"));
        backend.server.store.put("h5_resources", packs);
        Path kept = RuntimeEnvironment.getTempDirectory().createIfNotExists(StartMain.PACKAGE + "-dataDir")
                .resolve("cache/uhuh_web_source_cache/news/index.html");
        Files.createDirectories(kept.getParent());
        Files.write(kept, "<html></html>".getBytes(StandardCharsets.UTF_8));
        feedPlaysOn(host, backend, ConnectivityManager.TYPE_WIFI);
        File index = new File(OfflineSourceCache.cacheDir, "myVideo/index.html");
        run(host, () -> OfflineSourceStore.getVersion("myVideo") == 2 && OfflineSourceStore.getVersion("campaign") == 1
                && RuntimeEnvironment.getApplication().getSharedPreferences("daily_action_gate", 0).contains("web_cache_unzip_error"), 20);

        assertEquals(2, OfflineSourceStore.getVersion("myVideo"));
        assertTrue(new File(OfflineSourceCache.cacheDir, "myVideo/app.js").exists());
        assertTrue(new File(OfflineSourceCache.cacheDir, "campaign/index.html").exists());
        assertTrue(new File(OfflineSourceCache.cacheDir, "news/index.html").exists());
        host.top().findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(1));
        ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("bottom_tab_myself").getView()
                .findViewById(R.id.video).performClick();
        host.runUntil("VideoTabActivity", Duration.ofSeconds(5));
        String url = shadowOf((WebView) host.top().findViewById(R.id.jw_uservideo)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + index.getPath() + "?"));
    }
}
