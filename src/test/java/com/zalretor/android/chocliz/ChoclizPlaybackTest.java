package com.zalretor.android.chocliz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendRule;

import com.zalretor.android.chocliz.ijk.FakeChoclizPlayer;
import com.zalretor.android.jarvis.StartMain;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The feed plays the video's first voice (downloaded from the stand-in) once the video has played
 * through: the voice player's position moves on. (The feed then scrolls to its next column, which
 * pauses the voice: the loop count goes to FeedHost.notifyFeedIndex, see the README.)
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
        Field player = FakeChoclizPlayer.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        IMediaPlayer voice = (IMediaPlayer) player.get(FakeChoclizPlayer.get());
        for (int i = 0; i < 400 && voice.getCurrentPosition() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(701, FakeChoclizPlayer.get().getCurrentChocliz().comment_id);
        assertTrue(new File(FakeChoclizPlayer.get().getCurrentChocliz().localPath).exists());
        assertTrue(voice.getCurrentPosition() > 0);
    }
}
