package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.utilView.MyVerticalViewPager;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A list of videos opened as the square does (route /act/myVideo); one's own published video (UgcPublishTest). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyVideoActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Opened from the square with one video: it is fetched and plays, the next ones come from the
     * square's list, and a swipe up plays the next.
     */
    @Test
    public void aSwipeUpPlaysTheNextVideoTheSquareListGave() throws Exception {
        MyVideoActivity activity = open(1001);
        MyVerticalViewPager pager = activity.findViewById(R.id.video_view_pager);
        for (int i = 0; i < 300 && !(pager.getAdapter().getCount() > 1 && playing(activity.getWindow().getDecorView())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(playing(activity.getWindow().getDecorView()));
        assertTrue(backend.server.received("api/video/get/one/").get(0).contains("1001"));
        assertFalse(backend.server.received("api/square/list/video/").isEmpty());

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 1200, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 1200 - i * 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
        for (int i = 0; i < 300 && !(pager.getCurrentItem() == 1 && playing(activity.getWindow().getDecorView())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertEquals(1, pager.getCurrentItem());
        assertTrue(playing(activity.getWindow().getDecorView()));
    }

    /** A video the server no longer has: the screen closes. */
    @Test
    public void aVideoTheServerDoesNotHaveClosesTheScreen() throws Exception {
        MyVideoActivity activity = open(9999);
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(activity.isFinishing());
    }

    private MyVideoActivity open(long... vids) throws Exception {
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        MainApplication.initArouter();
        List<VideoData> list = new ArrayList<>();
        for (long vid : vids) {
            VideoData video = new VideoData();
            video.setVid(vid);
            video.setPlayUrl(backend.server.url() + "media/" + vid + ".mp4");
            list.add(video);
        }
        MemoryCache.getInstance().put("id_data_list", list);
        ARouter.getInstance().build("/act/myVideo").withString("videoIndex", "0").withString("isOwner", "0")
                .withInt("play_source", 8).navigation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MyVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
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
