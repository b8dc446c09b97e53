package com.lorvidor.lazymelon.jsbridge.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;

import backend.BackendRule;

import com.lorvidor.lazymelon.jsbridge.prefs.OfflineSourceStore;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/** The packs download on Wi-Fi only (a class of its own: the feed plays only on a process's first main screen). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OfflinePackMobileDataTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void onMobileDataThePackListIsFetchedButNoPackDownloaded() throws Exception {
        StartMain host = new StartMain();
        OfflinePackTest.feedPlaysOn(host, backend, ConnectivityManager.TYPE_MOBILE);
        OfflinePackTest.run(host, () -> false, 5);

        assertEquals(1, backend.server.received("api/config/h5_resources/").size());
        assertEquals(-1, OfflineSourceStore.getVersion("myVideo"));
        assertFalse(new File(OfflineSourceCache.cacheDir, "myVideo/index.html").exists());
    }
}
