package com.lorvidor.lazymelon.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendRule;

import com.lorvidor.lazymelon.feed.impl.VideoServiceImpl;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoServiceImplTest {
    @Rule public BackendRule backend = new BackendRule();

    /** A hot topic's videos: the category feed asked by the topic's id gives that topic's videos. */
    @Test
    public void fetchesTheTopicsVideosFromTheCategoryFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        VideoServiceImpl service = new VideoServiceImpl();
        service.init(app);

        List<VideoData[]> got = new ArrayList<>();
        service.fetchFeedVideos("vc7").subscribe(got::add);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VideoData[] videos = got.get(0);

        assertEquals(2, videos.length);
        assertEquals("vc7", videos[0].getVc_id());
        assertTrue(videos[1].getPlayUrl().startsWith(backend.server.url()));
        assertTrue(backend.server.received("api/video/get/feed/category/").get(0).contains("\"direction\":\"right\""));
    }
}
