package com.zalretor.android.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The starts from the manifest's launchers, through StartMain's host steps. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }

    @Test
    public void gameLauncherOpensIndexActivity() throws Exception {
        host.launch("com.zalretor.android.jarvis.index.IndexActivity", null);
        host.runUntil("IndexActivity", Duration.ofSeconds(5));
        assertEquals("com.zalretor.android.jarvis.index.IndexActivity", host.top().getClass().getName());
        // no toast: Umeng's set-up finds its asms library and takes the push stand-in for a recent push SDK
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
