package com.lorvidor.lazymelon.ui.feed.hottopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The hot-topic sheet under the feed holds the stand-in's topic ranking; a topic's row puts
 * that topic's videos first in the feed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotTopicSheetTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    /** The main screen from the start, once the sheet holds the ranking. */
    private Activity openFeed() throws Exception {
        StartMain.pointAt(backend.server);
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 300 && host.top().findViewById(R.id.video_hot_topic1) == null; i++) { // the ranking comes in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return host.top();
    }

    @Test
    public void sheetListsTheTopicsAndATopicLeadsTheFeed() throws Exception {
        Activity main = openFeed();

        View first = main.findViewById(R.id.video_hot_topic1);
        assertEquals("搞笑 3", ((TextView) first.findViewById(R.id.topic_name)).getText().toString());
        assertEquals("萌宠 2", ((TextView) main.findViewById(R.id.video_hot_topic2).findViewById(R.id.topic_name)).getText().toString());

        first.performClick();
        for (int i = 0; i < 300 && !"vc7".equals(VideoFeedCache.getInstance().getVideo(0, 0).getVc_id()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(backend.server.received("api/video/get/feed/category/").stream().anyMatch(b -> b.contains("\"ref_id\":\"vc7\"")));
        assertEquals("vc7", VideoFeedCache.getInstance().getVideo(0, 0).getVc_id());
    }

    /** A topic whose videos are gone by the time it is tapped says it is offline; the feed stays as it was. */
    @Test
    public void aTopicWithoutVideosSaysItIsOffline() throws Exception {
        Activity main = openFeed();
        backend.server.store.get("videos").getAsJsonArray().forEach(v -> v.getAsJsonObject().remove("vc_id"));
        main.findViewById(R.id.video_hot_topic2).performClick();
        for (int i = 0; i < 300 && !"该话题吧已下线~".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("该话题吧已下线~", ShadowToast.getTextOfLatestToast());
        assertTrue(VideoFeedCache.getInstance().getVideo(0, 0).getVc_id() == null);
    }
}
