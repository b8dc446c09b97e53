package com.lorvidor.lazymelon.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening one video as the square does (route /jarvis/video with the video in the memory cache),
 * after the main screen's feed has played: the single-feed screen plays that video and reports its view.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JarvisVideoTest {
    @Rule public BackendRule backend = new BackendRule();

    private StartMain host;

    private void mainScreenPlays() throws Exception {
        StartMain.pointAt(backend.server);
        host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 100 && backend.server.received("api/video/view/").isEmpty(); i++) {
            host.runUntil("FourFeedActivity", Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void routeOpensTheVideoAndReportsItsView() throws Exception {
        mainScreenPlays();

        VideoData video = new VideoData();
        video.setVid(1012);
        video.setPlayUrl(backend.server.url() + "media/1012.mp4");
        List<VideoData> list = new ArrayList<>();
        list.add(video);
        MemoryCache.getInstance().put("id_data_list", list);
        ARouter.getInstance().build("/jarvis/video").withInt("play_source", 8).navigation();
        host.runUntil("JarvisVideoActivity", Duration.ofSeconds(10));
        assertEquals("JarvisVideoActivity", host.top().getClass().getSimpleName());

        // the view is reported once the player has prepared the video, off the main thread
        for (int i = 0; i < 100 && !(playing(host.top().getWindow().getDecorView())
                && backend.server.received("api/video/view/").stream().anyMatch(body -> body.contains("1012"))); i++) {
            host.runUntil("JarvisVideoActivity", Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(playing(host.top().getWindow().getDecorView()));
        assertTrue(backend.server.received("api/video/view/").stream().anyMatch(body -> body.contains("1012")));
    }

    @Test
    public void withAnEmptyListTheScreenPlaysTheRecommendedFeed() throws Exception {
        mainScreenPlays();
        backend.server.received.clear();

        MemoryCache.getInstance().put("id_data_list", new ArrayList<VideoData>());
        ARouter.getInstance().build("/jarvis/video").withInt("play_source", 8).navigation();
        host.runUntil("JarvisVideoActivity", Duration.ofSeconds(10));
        for (int i = 0; i < 100 && !playing(host.top().getWindow().getDecorView()); i++) {
            host.runUntil("JarvisVideoActivity", Duration.ofMillis(100));
            Thread.sleep(50);
        }

        assertTrue(playing(host.top().getWindow().getDecorView()));
        assertTrue(!backend.server.received("api/video/get/feed/").isEmpty());
    }

    public static boolean playing(View v) {
        if (v instanceof IjkVideoView) {
            return ((IjkVideoView) v).isPlaying();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (playing(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
