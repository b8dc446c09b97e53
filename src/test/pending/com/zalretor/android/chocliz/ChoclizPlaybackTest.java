package com.zalretor.android.chocliz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendRule;

import com.zalretor.android.chocliz.ijk.FakeChoclizPlayer;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;

/**
 * Pending: the feed plays the video's first voice (downloaded from the stand-in) once the video
 * has played through. Passes alone; after another test has started the main screen in the same
 * process, the first video no longer renders (process-wide feed/player state), so nothing plays.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChoclizPlaybackTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void theFeedPlaysTheFirstVoiceOnceTheVideoHasPlayed() throws Exception {
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 400 && FakeChoclizPlayer.get().getCurrentChocliz() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(701, FakeChoclizPlayer.get().getCurrentChocliz().comment_id);
        assertTrue(new File(FakeChoclizPlayer.get().getCurrentChocliz().localPath).exists());
    }
}
